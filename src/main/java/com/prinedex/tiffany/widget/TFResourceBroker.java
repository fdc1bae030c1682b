/*
 * Holds numeric Android resource identifiers for list, grid, gallery, spinner and scroll widgets,
 * and lets callers look them up by small integer keys. Each value starts from a compile-time
 * default: a public android.R constant, an internal R constant or a literal. It can be overwritten
 * at runtime by reading the matching static field of the internal R classes through reflection.
 * getInt and getIntArr both call checkModule first, which runs the loader for the key's group
 * once, and only if that group's bit is set in mModuleNeedFlag. All state lives in static fields,
 * so the singleton instance serves mainly as the target of toString in log output.
 */
package com.prinedex.tiffany.widget;

import android.util.Log;

import com.android.internal.R;

import java.util.Arrays;

/**
 * Final with a private constructor, so the only instance is the one getInstance creates. No method
 * reads per-instance state, and getInt and getIntArr are package-private, so lookups come from
 * this package.
 */
public final class TFResourceBroker {

    /**
     * Created lazily by getInstance. The init methods also call getInstance for their log lines,
     * so logging alone is enough to create it.
     */
    private static TFResourceBroker mInstance = null;

    private static boolean initialized = false;

    // bit mask of resource groups already resolved by reflection
    // (0x01 attr, 0x02 drawable, 0x04 layout, 0x08 style, 0x10 styleable)
    private static int mModuleLoadFlag = 0;

    // bit mask of resource groups that should be resolved by reflection
    private static int mModuleNeedFlag = 6;

    /**
     * Attr group defaults, keys 0 to 4 in getInt. Bit 0x01 is clear in the default need mask 6, so
     * initAttr never replaces these public android.R values unless the mask changes.
     */
    private static int mRId_com_android_internal_R_attr_absListViewStyle = android.R.attr.absListViewStyle;
    private static int mRId_com_android_internal_R_attr_galleryStyle = android.R.attr.galleryStyle;
    private static int mRId_com_android_internal_R_attr_gridViewStyle = android.R.attr.gridViewStyle;
    private static int mRId_com_android_internal_R_attr_listViewStyle = android.R.attr.listViewStyle;
    private static int mRId_com_android_internal_R_attr_scrollViewStyle = android.R.attr.scrollViewStyle;
    /**
     * Drawable group, key 5. Together with keys 32 and 33 below it is refreshed by initDrawable,
     * which does run under the default mask because 6 & 0x02 is 2.
     */
    private static int mRId_com_android_internal_R_drawable_list_selector_background = android.R.drawable.list_selector_background;
    // not exported in android.R; resolved again by reflection in initLayout()
    private static int mRId_com_android_internal_R_layout_list_content = 0x0109003b;

    /**
     * Layout group, keys 6 to 10 together with list_content above. Bit 0x04 is in the default mask
     * (6 & 0x04 = 4), so the first lookup of any of these keys lets initLayout replace all five.
     */
    private static int mRId_com_android_internal_R_layout_simple_list_item_1 = android.R.layout.simple_list_item_1;
    private static int mRId_com_android_internal_R_layout_simple_spinner_dropdown_item = android.R.layout.simple_spinner_dropdown_item;
    private static int mRId_com_android_internal_R_layout_simple_spinner_item = android.R.layout.simple_spinner_item;
    /**
     * This literal default is kept if reflection is skipped, or if initLayout throws before
     * reaching typing_filter, which is the last field that method assigns.
     */
    private static int mRId_com_android_internal_R_layout_typing_filter = 0x01090069;

    /**
     * Style group, keys 11 and 12, taken from the internal R at compile time. initStyle would
     * reload them, but bit 0x08 is not in the default mask.
     */
    private static int mRId_com_android_internal_R_style_Animation_TypingFilter = R.style.Animation_TypingFilter;
    private static int mRId_com_android_internal_R_style_Animation_TypingFilterRestore = R.style.Animation_TypingFilterRestore;

    /**
     * Styleable arrays (keys 256 to 261 in getIntArr) alternate here with their attribute indexes
     * (keys 13 to 31 in getInt). The arrays start as the compile-time internal R arrays, while the
     * index defaults are plain literals. Bit 0x10 is not in the default mask, so initStyleable
     * leaves all of them as they are unless the mask changes.
     */
    private static int[] mRId_com_android_internal_R_styleable_AbsListView = R.styleable.AbsListView;
    private static int mRId_com_android_internal_R_styleable_AbsListView_drawSelectorOnTop = 1;
    private static int mRId_com_android_internal_R_styleable_AbsListView_listSelector = 0;
    private static int[] mRId_com_android_internal_R_styleable_AbsSpinner = R.styleable.AbsSpinner;
    private static int mRId_com_android_internal_R_styleable_AbsSpinner_entries = 0;
    private static int[] mRId_com_android_internal_R_styleable_Gallery = R.styleable.Gallery;
    private static int mRId_com_android_internal_R_styleable_Gallery_animationDuration = 1;
    private static int mRId_com_android_internal_R_styleable_Gallery_gravity = 0;
    private static int mRId_com_android_internal_R_styleable_Gallery_spacing = 2;
    private static int mRId_com_android_internal_R_styleable_Gallery_unselectedAlpha = 3;
    private static int[] mRId_com_android_internal_R_styleable_GridView = R.styleable.GridView;
    private static int mRId_com_android_internal_R_styleable_GridView_horizontalSpacing = 1;
    private static int mRId_com_android_internal_R_styleable_GridView_verticalSpacing = 2;
    private static int mRId_com_android_internal_R_styleable_GridView_stretchMode = 3;
    private static int mRId_com_android_internal_R_styleable_GridView_columnWidth = 4;
    private static int mRId_com_android_internal_R_styleable_GridView_numColumns = 5;
    private static int mRId_com_android_internal_R_styleable_GridView_gravity = 0;
    private static int[] mRId_com_android_internal_R_styleable_ListView = R.styleable.ListView;
    private static int mRId_com_android_internal_R_styleable_ListView_divider = 1;
    private static int mRId_com_android_internal_R_styleable_ListView_dividerHeight = 2;
    private static int mRId_com_android_internal_R_styleable_ListView_entries = 0;
    private static int mRId_com_android_internal_R_styleable_ListView_footerDividersEnabled = 5;
    private static int mRId_com_android_internal_R_styleable_ListView_headerDividersEnabled = 4;
    private static int[] mRId_com_android_internal_R_styleable_ScrollView = R.styleable.ScrollView;
    private static int mRId_com_android_internal_R_styleable_ScrollView_fillViewport = 0;
    // not exported in android.R; resolved again by reflection in initDrawable()
    private static int mRId_com_android_internal_R_drawable_overscroll_edge = 0x01080238;
    /**
     * Key 33, with key 32 in the field above. initDrawable rereads both after
     * list_selector_background, so a failure on overscroll_edge leaves both literals in place
     * while the selector value is already replaced.
     */
    private static int mRId_com_android_internal_R_drawable_overscroll_glow = 0x01080239;

    /**
     * Private, so getInstance is the single place an instance is created.
     */
    private TFResourceBroker() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    static TFResourceBroker getInstance() {
        if (mInstance == null) {
            mInstance = new TFResourceBroker();
        }

        return mInstance;
    }

    /**
     * Reads the five attr ids from the nested attr class of the internal R. getInt(null) works
     * because the fields are static. A missing class or field throws out to checkModule, which
     * logs it, and fields assigned before the failure keep their new values.
     */
    public static void initAttr() throws ClassNotFoundException, IllegalArgumentException,
            IllegalAccessException, NullPointerException, SecurityException, NoSuchFieldException {

        // The BEFORE and AFTER logs dump every id through toString, so comparing the two shows
        // which values reflection changed.
        Log.d("TFResourceBroker", " initAttr(): called: BEFORE : "
                + TFResourceBroker.getInstance().toString());

        // R$attr is the binary name of the nested class, which is the form Class.forName needs for
        // a nested class.
        Class<?> attrClass = Class.forName("com.android.internal.R$attr");

        if (attrClass != null) {
            mRId_com_android_internal_R_attr_absListViewStyle = attrClass
                    .getField("absListViewStyle").getInt(null);
            mRId_com_android_internal_R_attr_galleryStyle = attrClass.getField(
                    "galleryStyle").getInt(null);
            mRId_com_android_internal_R_attr_gridViewStyle = attrClass.getField(
                    "gridViewStyle").getInt(null);
            mRId_com_android_internal_R_attr_listViewStyle = attrClass.getField(
                    "listViewStyle").getInt(null);
            mRId_com_android_internal_R_attr_scrollViewStyle = attrClass.getField(
                    "scrollViewStyle").getInt(null);
        }

        Log.d("TFResourceBroker", " AFTER : " + TFResourceBroker.getInstance().toString());

    }

    /**
     * Reloads the three drawable ids in the order list_selector_background, overscroll_edge,
     * overscroll_glow. checkModule calls it for keys 5, 32 and 33, since all three share bit 0x02.
     */
    public static void initDrawable() throws ClassNotFoundException, IllegalArgumentException,
            IllegalAccessException, NullPointerException, SecurityException, NoSuchFieldException {

        Log.d("TFResourceBroker", " initDrawable(): called: BEFORE : "
                + TFResourceBroker.getInstance().toString());

        Class<?> drawableClass = Class.forName("com.android.internal.R$drawable");

        if (drawableClass != null) {
            mRId_com_android_internal_R_drawable_list_selector_background = drawableClass
                    .getField("list_selector_background").getInt(null);
            mRId_com_android_internal_R_drawable_overscroll_edge = drawableClass.getField(
                    "overscroll_edge").getInt(null);
            mRId_com_android_internal_R_drawable_overscroll_glow = drawableClass.getField(
                    "overscroll_glow").getInt(null);
        }

        Log.d("TFResourceBroker", " AFTER : " + TFResourceBroker.getInstance().toString());

    }

    /**
     * Reloads the five layout ids, including list_content and typing_filter, whose defaults are
     * literals. checkModule reaches it for keys 6 to 10.
     */
    public static void initLayout() throws ClassNotFoundException, IllegalArgumentException,
            IllegalAccessException, NullPointerException, SecurityException, NoSuchFieldException {

        Log.d("TFResourceBroker", " initLayout(): called: BEFORE : "
                + TFResourceBroker.getInstance().toString());

        Class<?> layoutClass = Class.forName("com.android.internal.R$layout");

        if (layoutClass != null) {
            // list_content is reloaded first. If its field is missing, NoSuchFieldException ends
            // the method and all five layout ids keep their defaults.
            mRId_com_android_internal_R_layout_list_content = layoutClass.getField(
                    "list_content").getInt(null);
            mRId_com_android_internal_R_layout_simple_list_item_1 = layoutClass.getField(
                    "simple_list_item_1").getInt(null);
            mRId_com_android_internal_R_layout_simple_spinner_dropdown_item = layoutClass
                    .getField("simple_spinner_dropdown_item").getInt(null);
            mRId_com_android_internal_R_layout_simple_spinner_item = layoutClass
                    .getField("simple_spinner_item").getInt(null);

            mRId_com_android_internal_R_layout_typing_filter = layoutClass.getField(
                    "typing_filter").getInt(null);
        }

        Log.d("TFResourceBroker", " AFTER : " + TFResourceBroker.getInstance().toString());

    }

    /**
     * Reloads the two animation style ids behind keys 11 and 12. Like the other loaders, it throws
     * on the first missing field and leaves any later field untouched.
     */
    public static void initStyle() throws ClassNotFoundException, IllegalArgumentException,
            IllegalAccessException, NullPointerException, SecurityException, NoSuchFieldException {

        Log.d("TFResourceBroker", " initStyle(): called: BEFORE : "
                + TFResourceBroker.getInstance().toString());

        Class<?> styleClass = Class.forName("com.android.internal.R$style");

        if (styleClass != null) {
            mRId_com_android_internal_R_style_Animation_TypingFilter = styleClass
                    .getField("Animation_TypingFilter").getInt(null);
            mRId_com_android_internal_R_style_Animation_TypingFilterRestore = styleClass
                    .getField("Animation_TypingFilterRestore").getInt(null);
        }

        Log.d("TFResourceBroker", " AFTER : " + TFResourceBroker.getInstance().toString());

    }

    /**
     * Reloads six styleable arrays and nineteen attribute indexes, each array followed by its own
     * indexes. One call serves all keys 13 to 31 and 256 to 261, because they share bit 0x10.
     */
    public static void initStyleable() throws ClassNotFoundException, IllegalArgumentException,
            IllegalAccessException, NullPointerException, SecurityException, NoSuchFieldException {

        Log.d("TFResourceBroker", " initStyleable(): called: BEFORE : "
                + TFResourceBroker.getInstance().toString());

        Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");

        if (styleableClass != null) {

            // The cast throws ClassCastException if the field does not hold an int array.
            // checkModule neither declares nor catches that type, so it would reach the caller of
            // getInt or getIntArr. clone stores a separate array, so writes to the broker's copy
            // do not reach the internal R array.
            mRId_com_android_internal_R_styleable_AbsListView = int[].class
                    .cast(styleableClass.getField("AbsListView").get(null)).clone();

            mRId_com_android_internal_R_styleable_AbsListView_drawSelectorOnTop = styleableClass
                    .getField("AbsListView_drawSelectorOnTop").getInt(null);

            mRId_com_android_internal_R_styleable_AbsListView_listSelector = styleableClass
                    .getField("AbsListView_listSelector").getInt(null);

            mRId_com_android_internal_R_styleable_AbsSpinner = int[].class
                    .cast(styleableClass.getField("AbsSpinner").get(null)).clone();

            mRId_com_android_internal_R_styleable_AbsSpinner_entries = styleableClass
                    .getField("AbsSpinner_entries").getInt(null);

            mRId_com_android_internal_R_styleable_Gallery = int[].class
                    .cast(styleableClass.getField("Gallery").get(null)).clone();

            mRId_com_android_internal_R_styleable_Gallery_animationDuration = styleableClass
                    .getField("Gallery_animationDuration").getInt(null);

            mRId_com_android_internal_R_styleable_Gallery_gravity = styleableClass
                    .getField("Gallery_gravity").getInt(null);

            mRId_com_android_internal_R_styleable_Gallery_spacing = styleableClass.getField(
                    "Gallery_spacing").getInt(null);

            mRId_com_android_internal_R_styleable_Gallery_unselectedAlpha = styleableClass
                    .getField("Gallery_unselectedAlpha").getInt(null);

            mRId_com_android_internal_R_styleable_GridView = int[].class
                    .cast(styleableClass.getField("GridView").get(null)).clone();

            mRId_com_android_internal_R_styleable_GridView_horizontalSpacing = styleableClass
                    .getField("GridView_horizontalSpacing").getInt(null);

            mRId_com_android_internal_R_styleable_GridView_verticalSpacing = styleableClass
                    .getField("GridView_verticalSpacing").getInt(null);

            mRId_com_android_internal_R_styleable_GridView_stretchMode = styleableClass
                    .getField("GridView_stretchMode").getInt(null);

            mRId_com_android_internal_R_styleable_GridView_columnWidth = styleableClass
                    .getField("GridView_columnWidth").getInt(null);

            mRId_com_android_internal_R_styleable_GridView_numColumns = styleableClass
                    .getField("GridView_numColumns").getInt(null);

            mRId_com_android_internal_R_styleable_GridView_gravity = styleableClass
                    .getField("GridView_gravity").getInt(null);

            mRId_com_android_internal_R_styleable_ListView = int[].class
                    .cast(styleableClass.getField("ListView").get(null)).clone();

            mRId_com_android_internal_R_styleable_ListView_divider = styleableClass
                    .getField("ListView_divider").getInt(null);

            mRId_com_android_internal_R_styleable_ListView_dividerHeight = styleableClass
                    .getField("ListView_dividerHeight").getInt(null);

            mRId_com_android_internal_R_styleable_ListView_entries = styleableClass
                    .getField("ListView_entries").getInt(null);

            mRId_com_android_internal_R_styleable_ListView_footerDividersEnabled = styleableClass
                    .getField("ListView_footerDividersEnabled").getInt(null);

            mRId_com_android_internal_R_styleable_ListView_headerDividersEnabled = styleableClass
                    .getField("ListView_headerDividersEnabled").getInt(null);

            mRId_com_android_internal_R_styleable_ScrollView = int[].class
                    .cast(styleableClass.getField("ScrollView").get(null)).clone();

            // This is the last assignment. If any earlier lookup throws, this field and every
            // field after the failing one keep their defaults.
            mRId_com_android_internal_R_styleable_ScrollView_fillViewport = styleableClass
                    .getField("ScrollView_fillViewport").getInt(null);

        }

        Log.d("TFResourceBroker", " AFTER : " + TFResourceBroker.getInstance().toString());

    }

    /**
     * Maps a key to its resource group and runs that group's loader. A group loads only when its
     * bit is set in mModuleNeedFlag and clear in mModuleLoadFlag. The load bit is set only after
     * the loader returns, so a loader that throws leaves the bit clear and the next lookup in that
     * group tries again. Keys outside every case fall through the switch without loading anything.
     */
    private static void checkModule(int id) {

        Log.e("TFResourceBroker", "checkModule()  id " + id);

        try {

            // Keys are grouped by the bit they test: 0 to 4 attr (0x01), 5, 32 and 33 drawable
            // (0x02), 6 to 10 layout (0x04), 11 and 12 style (0x08), and 13 to 31 plus 256 to 261
            // styleable (0x10).
            switch (id) {

            // attr ids
            case 0:

            case 1:

            case 2:

            case 3:

            case 4:

                Log.e("TFResourceBroker", "checkModule() ATTR id " + id);

                // With the default need mask 6, 6 & 0x01 is 0. Attr keys therefore never trigger
                // initAttr, and getInt returns the android.R defaults.
                if ((mModuleNeedFlag & 0x01) != 0) {
                    if ((mModuleLoadFlag & 0x01) == 0) {
                        initAttr();
                        // Reached only after initAttr returns normally. On an exception control
                        // jumps to the catch blocks, leaving the bit clear.
                        mModuleLoadFlag |= 0x01;
                    }
                }

                break;

            // drawable ids
            case 5:

            case 32:

            case 33:

                Log.e("TFResourceBroker", "checkModule() DRAWABLE id " + id);

                // 6 & 0x02 is 2, so the first drawable key, for example getInt(32), runs
                // initDrawable and sets bit 0x02. Later drawable keys go straight to the break.
                if ((mModuleNeedFlag & 0x02) != 0) {
                    if ((mModuleLoadFlag & 0x02) == 0) {
                        initDrawable();
                        mModuleLoadFlag |= 0x02;
                    }
                }

                break;

            // layout ids
            case 6:

            case 7:

            case 8:

            case 9:

            case 10:

                Log.e("TFResourceBroker", "checkModule() LAYOUT id " + id);

                // 6 & 0x04 is 4, so layout keys load once, in the same way as drawable keys.
                if ((mModuleNeedFlag & 0x04) != 0) {
                    if ((mModuleLoadFlag & 0x04) == 0) {
                        initLayout();
                        mModuleLoadFlag |= 0x04;
                    }
                }

                break;

            // style ids
            case 11:

            case 12:

                Log.e("TFResourceBroker", "checkModule() STYLE id " + id);

                // 6 & 0x08 is 0 under the default mask, so style keys keep their compile-time
                // values.
                if ((mModuleNeedFlag & 0x08) != 0) {
                    if ((mModuleLoadFlag & 0x08) == 0) {
                        initStyle();
                        mModuleLoadFlag |= 0x08;
                    }
                }

                break;

            // styleable index ids and styleable array ids
            case 13:

            case 14:

            case 15:

            case 16:

            case 17:

            case 18:

            case 19:

            case 20:

            case 21:

            case 22:

            case 23:

            case 24:

            case 25:

            case 26:

            case 27:

            case 28:

            case 29:

            case 30:

            case 31:

            // Array keys share the styleable group with the index keys, so one initStyleable call
            // refreshes both the getInt and the getIntArr results.
            case 256:

            case 257:

            case 258:

            case 259:

            case 260:

            case 261:

                Log.e("TFResourceBroker", "checkModule() STYLEABLE id " + id);

                // 6 & 0x10 is 0 under the default mask, so the styleable arrays and indexes stay
                // at their defaults.
                if ((mModuleNeedFlag & 0x10) != 0) {
                    if ((mModuleLoadFlag & 0x10) == 0) {
                        initStyleable();
                        mModuleLoadFlag |= 0x10;
                    }
                }

                break;
            }

        } catch (ClassNotFoundException e) {
            // Each exception the loaders declare is logged and swallowed, so the lookup continues
            // here. The caller still gets whatever the field holds, whether that is the default or
            // a partly reloaded value. Only the IllegalArgument, IllegalAccess and NullPointer
            // cases also print a stack trace.
            Log.e("TFResourceBroker", "checkModule() : " + e);
        } catch (IllegalArgumentException e) {
            Log.e("TFResourceBroker", "checkModule() : " + e);
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e("TFResourceBroker", "checkModule() : " + e);
            e.printStackTrace();
        } catch (NullPointerException e) {
            Log.e("TFResourceBroker", "checkModule() : " + e);
            e.printStackTrace();
        } catch (SecurityException e) {
            Log.e("TFResourceBroker", "checkModule() : " + e);
        } catch (NoSuchFieldException e) {
            Log.e("TFResourceBroker", "checkModule() : " + e);
        }

        return;
    }

    /**
     * Returns the int stored for a key from 0 to 33, after checkModule has had a chance to reload
     * its group. Any other key, including the array keys 256 to 261, logs an error and returns 0.
     * For example, getInt(256) may run initStyleable first, then hits the default case and returns
     * 0, the same value a stored index such as ListView_entries holds.
     */
    int getInt(int id) {

        int retVal = 0;

        // Must run before the switch, so the switch reads the reloaded value rather than the
        // default.
        checkModule(id);

        switch (id) {

        case 0:
            retVal = mRId_com_android_internal_R_attr_absListViewStyle;
            break;

        case 1:
            retVal = mRId_com_android_internal_R_attr_galleryStyle;
            break;

        case 2:
            retVal = mRId_com_android_internal_R_attr_gridViewStyle;
            break;

        case 3:
            retVal = mRId_com_android_internal_R_attr_listViewStyle;
            break;

        case 4:
            retVal = mRId_com_android_internal_R_attr_scrollViewStyle;
            break;

        case 5:
            retVal = mRId_com_android_internal_R_drawable_list_selector_background;
            break;

        case 6:
            retVal = mRId_com_android_internal_R_layout_list_content;
            break;

        case 7:
            retVal = mRId_com_android_internal_R_layout_simple_list_item_1;
            break;

        case 8:
            retVal = mRId_com_android_internal_R_layout_simple_spinner_dropdown_item;
            break;

        case 9:
            retVal = mRId_com_android_internal_R_layout_simple_spinner_item;
            break;

        case 10:
            retVal = mRId_com_android_internal_R_layout_typing_filter;
            break;

        case 11:
            retVal = mRId_com_android_internal_R_style_Animation_TypingFilter;
            break;

        case 12:
            retVal = mRId_com_android_internal_R_style_Animation_TypingFilterRestore;
            break;

        case 13:
            retVal = mRId_com_android_internal_R_styleable_AbsListView_drawSelectorOnTop;
            break;

        case 14:
            retVal = mRId_com_android_internal_R_styleable_AbsListView_listSelector;
            break;

        case 15:
            retVal = mRId_com_android_internal_R_styleable_AbsSpinner_entries;
            break;

        case 16:
            retVal = mRId_com_android_internal_R_styleable_Gallery_animationDuration;
            break;

        case 17:
            retVal = mRId_com_android_internal_R_styleable_Gallery_gravity;
            break;

        case 18:
            retVal = mRId_com_android_internal_R_styleable_Gallery_spacing;
            break;

        case 19:
            retVal = mRId_com_android_internal_R_styleable_Gallery_unselectedAlpha;
            break;

        case 20:
            retVal = mRId_com_android_internal_R_styleable_GridView_horizontalSpacing;
            break;

        case 21:
            retVal = mRId_com_android_internal_R_styleable_GridView_verticalSpacing;
            break;

        case 22:
            retVal = mRId_com_android_internal_R_styleable_GridView_stretchMode;
            break;

        case 23:
            retVal = mRId_com_android_internal_R_styleable_GridView_columnWidth;
            break;

        case 24:
            retVal = mRId_com_android_internal_R_styleable_GridView_numColumns;
            break;

        case 25:
            retVal = mRId_com_android_internal_R_styleable_GridView_gravity;
            break;

        case 26:
            retVal = mRId_com_android_internal_R_styleable_ListView_divider;
            break;

        case 27:
            retVal = mRId_com_android_internal_R_styleable_ListView_dividerHeight;
            break;

        case 28:
            retVal = mRId_com_android_internal_R_styleable_ListView_entries;
            break;

        case 29:
            retVal = mRId_com_android_internal_R_styleable_ListView_footerDividersEnabled;
            break;

        case 30:
            retVal = mRId_com_android_internal_R_styleable_ListView_headerDividersEnabled;
            break;

        case 31:
            retVal = mRId_com_android_internal_R_styleable_ScrollView_fillViewport;
            break;

        case 32:
            retVal = mRId_com_android_internal_R_drawable_overscroll_edge;
            break;

        case 33:
            retVal = mRId_com_android_internal_R_drawable_overscroll_glow;
            break;

        default:
            Log.e("TFResourceBroker", "getInt() : Unknown id " + id);
            break;

        }
        return retVal;
    }

    /**
     * Returns the styleable array for keys 256 to 261, after the styleable group has been checked.
     * The stored array itself is returned, so a caller that writes into it changes what every
     * later call sees. Any other key logs an error and yields an empty array rather than null.
     */
    int[] getIntArr(int RId_val) {
        int[] retVal = null;

        // Index keys 13 to 31 would also load the styleable group here, but then fall to the
        // default case.
        checkModule(RId_val);

        switch (RId_val) {

        case 256:
            retVal = mRId_com_android_internal_R_styleable_AbsListView;
            break;

        case 257:
            retVal = mRId_com_android_internal_R_styleable_AbsSpinner;
            break;

        case 258:
            retVal = mRId_com_android_internal_R_styleable_Gallery;
            break;

        case 259:
            retVal = mRId_com_android_internal_R_styleable_GridView;
            break;

        case 260:
            retVal = mRId_com_android_internal_R_styleable_ListView;
            break;

        case 261:
            retVal = mRId_com_android_internal_R_styleable_ScrollView;
            break;

        default:
            Log.e("TFResourceBroker", "getInt() : Unknown id " + RId_val);
            // An empty array lets callers read length or iterate without a null check.
            retVal = new int[0];
            break;

        }

        return retVal;
    }

    /**
     * Builds a multi-line dump of every stored id, which the init methods log before and after
     * reflection.
     */
    @Override
    public String toString() {
        String retVal = "";

        retVal += "\n absListViewStyle = " + mRId_com_android_internal_R_attr_absListViewStyle;

        retVal += "\n galleryStyle = " + mRId_com_android_internal_R_attr_galleryStyle;

        retVal += "\n gridViewStyle = " + mRId_com_android_internal_R_attr_gridViewStyle;

        retVal += "\n listViewStyle = " + mRId_com_android_internal_R_attr_listViewStyle;

        retVal += "\n scrollViewStyle = " + mRId_com_android_internal_R_attr_scrollViewStyle;

        retVal += "\n list_selector_background = "
                + mRId_com_android_internal_R_drawable_list_selector_background;

        retVal += "\n list_content = " + mRId_com_android_internal_R_layout_list_content;

        retVal += "\n simple_list_item_1 = " + mRId_com_android_internal_R_layout_simple_list_item_1;

        retVal += "\n simple_spinner_dropdown_item = "
                + mRId_com_android_internal_R_layout_simple_spinner_dropdown_item;

        retVal += "\n simple_spinner_item = " + mRId_com_android_internal_R_layout_simple_spinner_item;

        retVal += "\n typing_filter = " + mRId_com_android_internal_R_layout_typing_filter;

        retVal += "\n Animation_TypingFilter = "
                + mRId_com_android_internal_R_style_Animation_TypingFilter;

        retVal += "\n Animation_TypingFilterRestore = "
                + mRId_com_android_internal_R_style_Animation_TypingFilterRestore;

        // Arrays.toString prints the elements, while concatenating the array directly would print
        // only its type and hash code.
        retVal += "\n AbsListView = " + Arrays.toString(mRId_com_android_internal_R_styleable_AbsListView);

        retVal += "\n drawSelectorOnTop = "
                + mRId_com_android_internal_R_styleable_AbsListView_drawSelectorOnTop;

        retVal += "\n listSelector = "
                + mRId_com_android_internal_R_styleable_AbsListView_listSelector;

        retVal += "\n AbsSpinner = " + Arrays.toString(mRId_com_android_internal_R_styleable_AbsSpinner);

        retVal += "\n entries = " + mRId_com_android_internal_R_styleable_AbsSpinner_entries;

        retVal += "\n Gallery = " + Arrays.toString(mRId_com_android_internal_R_styleable_Gallery);

        retVal += "\n animationDuration = "
                + mRId_com_android_internal_R_styleable_Gallery_animationDuration;

        retVal += "\n gravity = " + mRId_com_android_internal_R_styleable_Gallery_gravity;

        retVal += "\n spacing = " + mRId_com_android_internal_R_styleable_Gallery_spacing;

        retVal += "\n unselectedAlpha = "
                + mRId_com_android_internal_R_styleable_Gallery_unselectedAlpha;

        retVal += "\n GridView = " + Arrays.toString(mRId_com_android_internal_R_styleable_GridView);

        retVal += "\n horizontalSpacing = "
                + mRId_com_android_internal_R_styleable_GridView_horizontalSpacing;

        retVal += "\n verticalSpacing = "
                + mRId_com_android_internal_R_styleable_GridView_verticalSpacing;

        retVal += "\n stretchMode = " + mRId_com_android_internal_R_styleable_GridView_stretchMode;

        retVal += "\n columnWidth = " + mRId_com_android_internal_R_styleable_GridView_columnWidth;

        retVal += "\n numColumns = " + mRId_com_android_internal_R_styleable_GridView_numColumns;

        retVal += "\n gravity = " + mRId_com_android_internal_R_styleable_GridView_gravity;

        retVal += "\n ListView = " + Arrays.toString(mRId_com_android_internal_R_styleable_ListView);

        retVal += "\n divider = " + mRId_com_android_internal_R_styleable_ListView_divider;

        retVal += "\n dividerHeight = " + mRId_com_android_internal_R_styleable_ListView_dividerHeight;

        retVal += "\n entries = " + mRId_com_android_internal_R_styleable_ListView_entries;

        retVal += "\n footerDividersEnabled = "
                + mRId_com_android_internal_R_styleable_ListView_footerDividersEnabled;

        retVal += "\n headerDividersEnabled = "
                + mRId_com_android_internal_R_styleable_ListView_headerDividersEnabled;

        retVal += "\n ScrollView = " + Arrays.toString(mRId_com_android_internal_R_styleable_ScrollView);

        retVal += "\n fillViewport = " + mRId_com_android_internal_R_styleable_ScrollView_fillViewport;
        // The two overscroll drawables appear last, even though they belong to the drawable group.
        retVal += "\n overscroll_edge = " + mRId_com_android_internal_R_drawable_overscroll_edge;
        retVal += "\n overscroll_glow = " + mRId_com_android_internal_R_drawable_overscroll_glow;
        return retVal;
    }
}
