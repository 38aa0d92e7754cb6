package gr.caltalor.michaelprimez.searchablespinner;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int AnimDuration = 2130968576;
        public static final int ApplyOnButtonPressOnly = 2130968577;
        public static final int BoarderColor = 2130968578;
        public static final int BordersSize = 2130968579;
        public static final int ClearButtonText = 2130968580;
        public static final int ClearButtonVisible = 2130968581;
        public static final int DismissButtonText = 2130968582;
        public static final int DividerHeight = 2130968583;
        public static final int DoneSearchTintColor = 2130968584;
        public static final int ItemsDivider = 2130968585;
        public static final int KeepLastSearch = 2130968586;
        public static final int NoItemsFoundText = 2130968587;
        public static final int RevealEmptyText = 2130968588;
        public static final int RevealViewBackgroundColor = 2130968589;
        public static final int SearchHintText = 2130968590;
        public static final int SearchViewBackgroundColor = 2130968591;
        public static final int SearchViewHintColor = 2130968592;
        public static final int SearchViewTextColor = 2130968593;
        public static final int ShowBorders = 2130968596;
        public static final int SpinnerExpandHeight = 2130968597;
        public static final int StartSearchTintColor = 2130968598;

        private attr() {
        }
    }

    public static final class drawable {
        public static final int spinner_drawable = 2131231231;
        public static final int ic_check_box_black_24dp = 2131230944;
        public static final int ic_check_box_outline_blank_black_24dp = 2131230945;
        public static final int ic_indeterminate_check_box_black_24dp = 2131230982;


        private drawable() {
        }
    }

    public static final class id {
        public static final int CrdVw_Container = 2131296260;
        public static final int CrdVw_RevealContainer = 2131296261;
        public static final int EdtTxt_SearchEditText = 2131296262;
        public static final int FrmLt_EditContainer = 2131296264;
        public static final int FrmLt_SelectedItem = 2131296265;
        public static final int ImgVw_DoneSearch = 2131296266;
        public static final int ImgVw_StartSearch = 2131296267;
        public static final int LnrLt_Container = 2131296269;
        public static final int LnrLt_RevealContainer = 2131296270;
        public static final int LnrLt_SearchListContainer = 2131296271;
        public static final int LstVw_SpinnerListView = 2131296272;
        public static final int dialogViewList = 2131296608;
        public static final int dialogViewSearchableSpinner = 2131296609;
        public static final int layoutButtonDown = 2131297038;
        public static final int layoutEmptyView = 2131297054;
        public static final int linearLayout = 2131297111;
        public static final int cbSelectAll = 2131296464;

        private id() {
        }
    }

    public static final class layout {
        public static final int view_dialog = 2131493145;
        public static final int view_list = 2131493146;
        public static final int view_searchable_spinner = 2131493147;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886167;
        public static final int done_search = 2131886493;
        public static final int empty_list = 2131886503;
        public static final int search = 2131887195;
        public static final int start_search = 2131887285;

        private string() {
        }
    }

    public static final class styleable {
        public static final int SearchableSpinner_AnimDuration = 0;
        public static final int SearchableSpinner_ApplyOnButtonPressOnly = 1;
        public static final int SearchableSpinner_BoarderColor = 2;
        public static final int SearchableSpinner_BordersSize = 3;
        public static final int SearchableSpinner_ClearButtonText = 4;
        public static final int SearchableSpinner_ClearButtonVisible = 5;
        public static final int SearchableSpinner_DismissButtonText = 6;
        public static final int SearchableSpinner_DividerHeight = 7;
        public static final int SearchableSpinner_DoneSearchTintColor = 8;
        public static final int SearchableSpinner_ItemsDivider = 9;
        public static final int SearchableSpinner_KeepLastSearch = 10;
        public static final int SearchableSpinner_NoItemsFoundText = 11;
        public static final int SearchableSpinner_RevealEmptyText = 12;
        public static final int SearchableSpinner_RevealViewBackgroundColor = 13;
        public static final int SearchableSpinner_SearchHintText = 14;
        public static final int SearchableSpinner_SearchViewBackgroundColor = 15;
        public static final int SearchableSpinner_SearchViewHintColor = 16;
        public static final int SearchableSpinner_SearchViewTextColor = 17;
        public static final int SearchableSpinner_ShowBorders = 18;
        public static final int SearchableSpinner_SpinnerExpandHeight = 19;
        public static final int SearchableSpinner_StartSearchTintColor = 20;
        public static final int[] SearchableSpinner = new int[]{2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968592, 2130968593, 2130968596, 2130968597, 2130968598};

        private styleable() {
        }
    }
}
