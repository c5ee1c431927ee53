/* Stand-in for the PDF page viewer library (a renderer): a plain ViewPager that shows the pages its adapter makes. */
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class PDFViewPager extends ViewPager {
    public PDFViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
