/*
 * Full-screen dialog that lists fonts and reports the chosen Typeface to an
 * OnFontSelectedListener. On the first onStart the list gets two header rows, then a FontLoadTask
 * publishes bundled typefaces plus font files read from a per-language cache or a scan of system
 * font directories. The UI thread places each published item either in the recommended block after
 * the first header or at the end of the list. Picking a row, or selectTypeface, makes it the
 * single selected item and notifies the listener. onCreate must run before onStart or
 * selectTypeface, because it creates the adapter and list view.
 */
package com.peldatia.bandpix.features.editor.view.widget.font;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.editor.font.OpenTypeInfo;
import com.peldatia.bandpix.features.editor.font.OpenTypeParser;
import com.peldatia.bandpix.features.editor.font.UnicodeRange;
import com.peldatia.bandpix.util.TypefaceCache;
import com.peldatia.util.FileExtensionUtil;
import com.peldatia.util.LogUtil;
import com.peldatia.util.MimeUtil;
import com.peldatia.util.ObjectFileUtil;
import com.peldatia.util.ObjectUtil;
import com.nhncorp.nelo2.android.util.StringUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The type Font picker.
 */
public class FontPicker extends AppCompatDialog implements AdapterView.OnItemClickListener {

    /**
     * Scanned in this order when no usable cache exists; a directory that does not exist is
     * skipped.
     */
    private static final String[] SYSTEM_FONT_DIRS = new String[] {
            "/system/fonts", "/system/font", "/data/fonts"
    };

    /**
     * FONT_EXTENSIONS filters the directory listings; DIGIT_KEYWORDS are name fragments that,
     * together with the coverage checks in parseFontFile, mark fonts whose sample should be
     * digits.
     */
    private static final String[] FONT_EXTENSIONS = new String[] { "ttf", "otf" };
    private static final String[] DIGIT_KEYWORDS = new String[] { "num", "clock" };

    /**
     * selectedItem is the one row whose selected flag is true; the adapter is filled on the UI
     * thread by onStart and by FontLoadTask's progress updates.
     */
    private FontAdapter adapter;
    private UnicodeRange sampleClassifier = UnicodeRange.forLocale(Locale.getDefault());
    private FontItem selectedItem;
    private OnFontSelectedListener fontListener;

    ListView mListView;
    ImageView backButton;

    /**
     * Instantiates a new Font picker.
     *
     * @param context the context
     */
    public FontPicker(Context context) {
        super(context, R.style.Theme_AppCompat_Light_NoActionBar_FullScreen_Translucent);
    }

    /**
     * Header rows carry only a name; the adapter draws them with HeaderView and reports them
     * disabled so they cannot be clicked.
     */
    private FontItem createHeader(String header) {
        FontItem item = new FontItem();
        item.isHeader = true;
        item.name = header;
        return item;
    }

    /**
     * Bundled typefaces have no file, so the name from TypefaceCache is the key that getView and
     * selectPosition later use to get the Typeface back.
     */
    private FontItem createItem(Typeface typeface, boolean isCommonFont) {
        FontItem item = new FontItem();
        item.file = null;
        item.name = TypefaceCache.getTypefaceName(typeface);
        item.isRecommended = isCommonFont;
        return item;
    }

    /**
     * Moves the selection to position: clears the old item's flag, sets the new one, hands the
     * listener the typeface looked up by name, and redraws so each ItemView checkbox follows. The
     * position is not checked for being a header.
     */
    private void selectPosition(int position) {
        mListView.setSelection(position);
        FontItem item = adapter.getItemAt(position);
        if (selectedItem != null) {
            selectedItem.selected = false;
        }
        item.selected = true;
        selectedItem = item;

        if (fontListener != null) {
            fontListener.onTypefaceSelected(TypefaceCache.getTypeface(item.name));
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Returns a row for a .ttf or .otf file, or null when the extension differs, the OpenType data
     * cannot be parsed or no Typeface loads. The display name falls back from the font name to the
     * family name.
     */
    private FontItem parseFontFile(final File file) throws IOException {
        String extension = FileExtensionUtil.getFileExtension(file.getName()).toLowerCase();
        if ("ttf".equalsIgnoreCase(extension) || "otf".equalsIgnoreCase(extension)) {
            OpenTypeInfo info = OpenTypeParser.parse(file);
            if (info == null) return null;

            FontItem item = new FontItem();
            item.file = file;
            item.name = info.getFontNames().name;
            if (StringUtils.isEmpty(item.name)) item.name = info.getFontNames().family;

            Typeface typeface = TypefaceCache.loadTypeface(item.name, file);
            if (typeface == null) {
                return null;
            }

            if (sampleClassifier != null) {
                // Recommended only above 20% coverage of the locale's range: 0.35 passes, exactly
                // 0.2 does not.
                item.isRecommended = (sampleClassifier.getCoverage(info) > 0.2);
            }
            String nameLower = item.name.toLowerCase();
            // A non-recommended font whose lowercased name matches a DIGIT_KEYWORDS entry through
            // MimeUtil.containsAny gets the digit sample only if it covers under 20% of uppercase
            // Latin and all of the digits.
            if (!item.isRecommended && MimeUtil.containsAny(nameLower, DIGIT_KEYWORDS)) {
                if (UnicodeRange.UPPERCASE_LATIN.getCoverage(info) < 0.2 && UnicodeRange.DIGITS.getCoverage(info) >= 1.0f) {
                    item.useDigitSample = true;
                }
            }
            return item;

        }
        return null;
    }

    /**
     * Sets on font selected listener.
     *
     * @param listener the listener
     */
    public void setOnFontSelectedListener(OnFontSelectedListener listener) {
        fontListener = listener;
    }

    /**
     * Select typeface.
     *
     * @param typeface the typeface
     */
    public void selectTypeface(Typeface typeface) {
        // Matches by name against a snapshot of the adapter, so it can run while rows are still
        // arriving; a font not yet loaded is not found. Each matching row is selected in turn, so
        // the last match stays selected and the listener fires once per match.
        String typefaceName = TypefaceCache.getTypefaceName(typeface);
        int pos = 0;
        for (FontItem item : adapter.getItemsCopy()) {
            if (typefaceName.equals(item.name)) {
                selectPosition(pos);
            }
            pos++;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Creates the adapter and list that onStart, selectTypeface and selectPosition use.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_fontpicker, null);
        mListView = (ListView) view.findViewById(R.id.layout_fontpicker_listview);
        adapter = new FontAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        backButton = (ImageView) view.findViewById(R.id.layout_fontpicker_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
    }

    /**
     * Headers are disabled by the adapter, so only font rows reach here; the choice is applied and
     * the dialog closes.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectPosition(position);
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The empty-adapter check makes loading run once per dialog instance, even if it is shown
        // again. Position 0 heads the recommended fonts, which FontLoadTask inserts from index 1;
        // the second header is pushed down by each insert and heads the rest.
        if (adapter.getCount() == 0) {
            adapter.addItem(createHeader(Locale.getDefault().getDisplayLanguage()));
            adapter.addItem(createHeader(getContext().getString(R.string.font_subtitle)));

            new FontLoadTask().execute();
        }
    }

    /**
     * The type Header view.
     */
    public static class HeaderView extends FrameLayout {
        /**
         * The Name view.
         */
        @BindView(R.id.layout_fontpicker_header_name) TextView mNameView;

        /**
         * Instantiates a new Header view.
         *
         * @param context the context
         */
        public HeaderView(Context context) {
            super(context);
            inflate(getContext(), R.layout.layout_fontpicker_header, this);
            ButterKnife.bind(this);
        }

        /**
         * Sets name.
         *
         * @param name the name
         */
        public void setName(String name) {
            mNameView.setText(name);
        }
    }

    /**
     * The type Item view.
     */
    public static class ItemView extends FrameLayout {
        /**
         * The Name view.
         */
        @BindView(R.id.layout_fontpicker_Item_name) TextView mNameView;
        /**
         * The Sample view.
         */
        @BindView(R.id.layout_fontpicker_Item_sample) TextView mSampleView;
        /**
         * The Checkbox view.
         */
        @BindView(R.id.layout_fontpicker_Item_checkbox) ImageView mCheckboxView;

        /**
         * Instantiates a new Item view.
         *
         * @param context the context
         */
        public ItemView(Context context) {
            super(context);
            inflate(getContext(), R.layout.layout_fontpicker_item, this);
            ButterKnife.bind(this);
        }

        /**
         * Sets name.
         *
         * @param name the name
         */
        public void setName(String name) {
            mNameView.setText(name);
        }

        /**
         * Does not call super, so the view's own selected state stays unchanged; only the check
         * mark shows or hides, and INVISIBLE keeps the row's layout steady.
         */
        @Override
        public void setSelected(boolean selected) {
            mCheckboxView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Sets text.
         *
         * @param text the text
         */
        public void setText(String text) {
            mSampleView.setText(text);
        }

        /**
         * Only the sample line takes the font; requestLayout lets the row re-measure for the new
         * typeface.
         */
        public void setTypeface(Typeface typeface) {
            mSampleView.setTypeface(typeface);
            requestLayout();
        }
    }

    /**
     * The type Font item.
     */
    private static class FontItem implements Serializable {
        /**
         * The File.
         */
        public File file;
        /**
         * The Name.
         */
        public String name;
        /**
         * The Sample text.
         */
        public transient String sampleText;
        /**
         * The Is header.
         */
        public boolean isHeader;
        /**
         * The Is recommended.
         */
        public boolean isRecommended;
        /**
         * The Use digit sample.
         */
        public boolean useDigitSample;
        /**
         * The Selected.
         */
        public transient boolean selected;
    }

    /**
     * Headers and fonts share one list and one index space, so ListView positions map straight to
     * items. insertItem, addItem and getItemsCopy lock the list; positional reads do not.
     */
    private static class FontAdapter extends BaseAdapter {
        private final List<FontItem> items = new ArrayList<FontItem>();

        public FontAdapter() {
        }

        /**
         * Insert item.
         *
         * @param index the index
         * @param item  the item
         */
        public void insertItem(int index, FontItem item) {
            synchronized (items) {
                items.add(index, item);
            }
            notifyDataSetChanged();
        }

        /**
         * Add item.
         *
         * @param item the item
         */
        public void addItem(FontItem item) {
            synchronized (items) {
                items.add(item);
            }
            notifyDataSetChanged();
        }

        /**
         * Gets item at.
         *
         * @param position the position
         * @return the item at
         */
        public FontItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // FontItem does not override hashCode, so ids follow object identity.
            return getItemAt(position).hashCode();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 for headers and 1 for fonts, matching a view type count of 2, so the recycled
            // convertView given to getView is of the class the casts below expect.
            return getItemAt(position).isHeader ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FontItem item = items.get(position);
            if (item == null) return null;

            if (item.isHeader) {
                HeaderView headerView = (HeaderView) convertView;
                if (headerView == null) {
                    headerView = new HeaderView(parent.getContext());
                }
                headerView.setName(item.name);
                return headerView;
            }

            ItemView itemView = (ItemView) convertView;
            if (itemView == null) {
                itemView = new ItemView(parent.getContext());
            }
            itemView.setName(item.name);
            itemView.setText(item.sampleText);
            // Looks the Typeface up by name and file on every bind; file is null for bundled
            // fonts.
            itemView.setTypeface(TypefaceCache.loadTypeface(item.name, item.file));
            itemView.setSelected(item.selected);
            return itemView;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isEnabled(int position) {
            return !getItemAt(position).isHeader;
        }

        /**
         * Gets items copy.
         *
         * @return the items copy
         */
        public ArrayList<FontItem> getItemsCopy() {
            synchronized (items) {
                return new ArrayList<FontItem>(items);
            }
        }
    }

    private class FontLoadTask extends AsyncTask<Void, FontItem, ArrayList<FontItem>> {
        /**
         * One cache per language, since isRecommended depends on the locale's coverage.
         */
        private File cacheFile = new File(getContext().getCacheDir(), "fontpicker." + Locale.getDefault().getLanguage() + "-1.4.8.cache");
        /**
         * Next insert index for recommended fonts: the first goes to 1, right after the header at
         * 0, and each later one follows it.
         */
        private int commonIndex = 1;

        /**
         * Runs on the UI thread. sampleText is transient, so it is set here for cached items too.
         * The first recommended item inserted becomes the initial selection, which also notifies
         * the listener.
         */
        protected void addLoadedItems(FontItem... values) {
            for (FontItem item : values) {
                item.sampleText = item.useDigitSample ? "0123456789" : getContext().getString(R.string.font_sample);
                if (item.isRecommended) {
                    adapter.insertItem(commonIndex, item);
                    if (commonIndex == 1) {
                        selectPosition(1);
                    }
                    commonIndex++;
                } else {
                    adapter.addItem(item);
                }
            }
        }

        protected ArrayList<FontItem> loadFonts(Void... params) {
            // These three are always recommended, so the first one lands at index 1 and is
            // selected; the next six are recommended only for Korean or English locales.
            publishProgress(createItem(TypefaceCache.sansSerifBoldFont, true));
            publishProgress(createItem(TypefaceCache.serifBoldFont, true));
            publishProgress(createItem(TypefaceCache.monospaceBoldFont, true));

            boolean isDefaultRecommend = ObjectUtil.equalsAny(Locale.getDefault().getLanguage(), new String[] { "ko", "en" });
            publishProgress(createItem(TypefaceCache.antonFont, isDefaultRecommend));
            publishProgress(createItem(TypefaceCache.swaggerFont, isDefaultRecommend));
            publishProgress(createItem(TypefaceCache.inklipFont, isDefaultRecommend));
            publishProgress(createItem(TypefaceCache.tvnEnjoystoriesFont, isDefaultRecommend));
            publishProgress(createItem(TypefaceCache.yanoljaYacheFont, isDefaultRecommend));
            publishProgress(createItem(TypefaceCache.yiSunShinFont, isDefaultRecommend));

            // A readable cache replaces the scan. It holds only scanned files, since the bundled
            // fonts above are published again on every load; returning null stops onPostExecute
            // from rewriting it.
            if (cacheFile.exists()) {
                ArrayList<FontItem> cacheItem = (ArrayList<FontItem>)ObjectFileUtil.read(cacheFile);
                if (cacheItem != null) {
                    for (FontItem item : cacheItem) {
                        publishProgress(item);
                    }
                    return null;
                }
            }

            ArrayList<FontItem> list = new ArrayList<FontItem>();
            for (String dirName : SYSTEM_FONT_DIRS) {
                File dir = new File(dirName);
                if (dir.exists()) {
                    File[] files = dir.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return ObjectUtil.equalsAny(FileExtensionUtil.getFileExtension(filename).toLowerCase(), FONT_EXTENSIONS);
                        }
                    });
                    if (files != null) {
                        for (File file : files) {
                            // A failure on one file is logged and skipped so the scan goes on.
                            try {
                                FontItem item = parseFontFile(file);
                                if (item != null) {
                                    publishProgress(item);
                                    list.add(item);
                                }
                            } catch (Exception e) {
                                LogUtil.logInfo(e, "FONT", "FAIL_TO_PARSE_FONT_INFO:" + file.getAbsolutePath());
                            }
                        }
                    }
                }
            }
            return list;
        }

        /**
         * An empty or null result is not written, so a device without readable font files scans
         * again next time.
         */
        protected void saveCache(ArrayList<FontItem> items) {
            if (items != null && items.size() > 0) {
                ObjectFileUtil.write(cacheFile, items);
            }
        }

        /**
         * Runs off the UI thread; adapter changes happen in onProgressUpdate through
         * publishProgress.
         */
        @Override
        protected ArrayList<FontItem> doInBackground(Void... params) {
            return loadFonts(params);
        }

        @Override
        protected void onPostExecute(ArrayList<FontItem> items) {
            saveCache(items);
        }

        @Override
        protected void onProgressUpdate(FontItem... values) {
            addLoadedItems(values);
        }
    }

    /**
     * The interface On font selected listener.
     */
    public interface OnFontSelectedListener {
        /**
         * On typeface selected.
         *
         * @param typeface the typeface
         */
        void onTypefaceSelected(Typeface typeface);
    }

}
