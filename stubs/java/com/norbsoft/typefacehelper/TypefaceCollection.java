// Stand-in for typefacehelper's TypefaceCollection (com.norbsoft.typefacehelper): the typeface for each style.
package com.norbsoft.typefacehelper;

import android.graphics.Typeface;
import android.util.SparseArray;

public class TypefaceCollection {
    private final SparseArray<Typeface> mTypefaces;

    private TypefaceCollection(SparseArray<Typeface> typefaces) {
        mTypefaces = typefaces;
    }

    /** The typeface of this style, else the normal one (null if neither is set). */
    Typeface getTypeface(int style) {
        Typeface typeface = mTypefaces.get(style);
        return typeface != null ? typeface : mTypefaces.get(Typeface.NORMAL);
    }

    public static class Builder {
        private final SparseArray<Typeface> mTypefaces = new SparseArray<>();

        public Builder set(int style, Typeface typeface) {
            mTypefaces.put(style, typeface);
            return this;
        }

        public TypefaceCollection create() {
            return new TypefaceCollection(mTypefaces.clone());
        }
    }
}
