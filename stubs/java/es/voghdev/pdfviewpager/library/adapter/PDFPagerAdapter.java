/*
 * Stand-in for the PDF page viewer library (a renderer): one plain page view per page of the PDF at the path, the
 * pages counted from the file itself (its /Type /Page objects); nothing of the page is drawn but its number.
 */
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFPagerAdapter extends PagerAdapter {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private final Context context;
    private int pages;

    public PDFPagerAdapter(Context context, String path) {
        this.context = context;
        try {
            Matcher m = PAGE.matcher(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.ISO_8859_1));
            while (m.find()) pages++;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return pages;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = new TextView(context);
        page.setBackgroundColor(Color.WHITE);
        page.setGravity(Gravity.CENTER);
        page.setText((position + 1) + " / " + pages);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
