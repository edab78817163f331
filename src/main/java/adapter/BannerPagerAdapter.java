package adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class BannerPagerAdapter extends PagerAdapter {

	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		// Removes the page view. Pages must be Views themselves, since isViewFromObject compares
		// by identity.
		container.removeView((View)object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		return super.instantiateItem(container, position); 

	}
	
	@Override
	public int getCount() {
		// The count is fixed at 0, so the pager never requests a page.
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}


}
