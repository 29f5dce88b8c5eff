package com.meltadex.SalesForcesPhone;

//所有信息均由此处绑定
public final class R {
    //xml文件引用
    public static final class xml{
        public static final int file_paths       = 0x7F0D0000;//文件路径
        public static final int keyboard_num     = 0x7F0D0001;//键盘数字
    }

    //styleable文件
    public static final class styleable{
        public static final int BreatheView_duration        = 0x00000000;
        public static final int[] BreatheView = { 0x7F030000 };
    }

    //Styles文件引用
    public static final class style{
        public static final int AppBaseTheme                = 0x7F0B0000;
        public static final int AppTheme                    = 0x7F0B0001;
        public static final int Button                      = 0x7F0B0002;
        public static final int Dialog                      = 0x7F0B0003;
        public static final int ListItemCheckBox            = 0x7F0B0004;
        public static final int ListItemTextView            = 0x7F0B0005;
        public static final int NormalTextStyle             = 0x7F0B0006;
        public static final int SmallTextStyle              = 0x7F0B0007;
        public static final int delDlgButton                = 0x7F0B0008;
        public static final int detailAddViewItemImage      = 0x7F0B0009;
        public static final int detailBottomToolBar         = 0x7F0B000A;
        public static final int detailBottomToolBarItem     = 0x7F0B000B;
        public static final int detailBottomToolBarItemImage= 0x7F0B000C;
        public static final int detailBottomToolBarItemText = 0x7F0B000D;
        public static final int detailPopupMenuButton       = 0x7F0B000E;
        public static final int detailPopupMenuButtonNoParent = 0x7F0B000F;
        public static final int detailPopupMenuImage        = 0x7F0B0010;
        public static final int detailPopupMenuImgNoParent  = 0x7F0B0011;
        public static final int keybutton                   = 0x7F0B0012;
        public static final int popupAnimation              = 0x7F0B0013;
        public static final int popupButton                 = 0x7F0B0014;
        public static final int title_camera                = 0x7F0B0015;
        public static final int processDialog               = 0x7F0B0016;//手写签名
    }

    //字符串
    public static final class string{
        public static final int action_album                = 0x7F0A0000;
        public static final int action_camera               = 0x7F0A0001;
        public static final int action_cancel               = 0x7F0A0002;
        public static final int action_del                  = 0x7F0A0003;
        public static final int action_edit                 = 0x7F0A0004;
        public static final int action_settings             = 0x7F0A0005;
        public static final int app_name                    = 0x7F0A0006;
        public static final int app_name_hzfc               = 0x7F0A0007;
        public static final int app_name_primetoner         = 0x7F0A0008;
        public static final int bluetooth_device_list       = 0x7F0A0009;
        public static final int bluetooth_is_not_enabled    = 0x7F0A000A;
        public static final int button_custom_product_search= 0x7F0A000B;
        public static final int button_ok                   = 0x7F0A000C;
        public static final int button_share_by_email       = 0x7F0A000D;
        public static final int button_share_by_sms         = 0x7F0A000E;
        public static final int button_share_clipboard      = 0x7F0A000F;
        public static final int button_web_search           = 0x7F0A0010;
        public static final int connect                     = 0x7F0A0011;
        public static final int connected                   = 0x7F0A0012;
        public static final int connecting                  = 0x7F0A0013;
        public static final int contents_text               = 0x7F0A0014;
        public static final int cut                         = 0x7F0A0015;
        public static final int cutting                     = 0x7F0A0016;
        public static final int disconnect                  = 0x7F0A0017;
        public static final int edit_img_mode               = 0x7F0A0018;
        public static final int errcode_cancel              = 0x7F0A0019;
        public static final int errcode_deny                = 0x7F0A001A;
        public static final int errcode_success             = 0x7F0A001B;
        public static final int errcode_unknown             = 0x7F0A001C;
        public static final int gprinter001                 = 0x7F0A001D;
        public static final int gprinter002                 = 0x7F0A001E;
        public static final int gprinter003                 = 0x7F0A001F;
        public static final int gprinter004                 = 0x7F0A0020;
        public static final int hello_world                 = 0x7F0A0021;
        public static final int init_port_info              = 0x7F0A0022;
        public static final int load_img_err                = 0x7F0A0023;
        public static final int measure_name                = 0x7F0A0024;
        public static final int menu_share                  = 0x7F0A0025;
        public static final int msg_bulk_mode_scanned       = 0x7F0A0026;
        public static final int msg_camera_framework_bug    = 0x7F0A0027;
        public static final int msg_default_mms_subject     = 0x7F0A0028;
        public static final int msg_encode_contents_failed  = 0x7F0A0029;
        public static final int msg_intent_failed           = 0x7F0A002A;
        public static final int msg_not_our_results         = 0x7F0A002B;
        public static final int msg_share_subject_line      = 0x7F0A002C;
        public static final int msg_unmount_usb             = 0x7F0A002D;
        public static final int must_get_file_permission    = 0x7F0A002E;
        public static final int none_bluetooth_device_found = 0x7F0A002F;
        public static final int none_paired                 = 0x7F0A0030;
        public static final int none_usb_device             = 0x7F0A0031;
        public static final int num_clear                   = 0x7F0A0032;
        public static final int num_eight                   = 0x7F0A0033;
        public static final int num_five                    = 0x7F0A0034;
        public static final int num_four                    = 0x7F0A0035;
        public static final int num_nine                    = 0x7F0A0036;
        public static final int num_one                     = 0x7F0A0037;
        public static final int num_point                   = 0x7F0A0038;
        public static final int num_point_txt               = 0x7F0A0039;
        public static final int num_seven                   = 0x7F0A003A;
        public static final int num_six                     = 0x7F0A003B;
        public static final int num_three                   = 0x7F0A003C;
        public static final int num_two                     = 0x7F0A003D;
        public static final int num_zero                    = 0x7F0A003E;
        public static final int permission_camera_hint      = 0x7F0A003F;
        public static final int permission_read_external_hint = 0x7F0A0040;
        public static final int permission_write_external_hint= 0x7F0A0041;
        public static final int port                        = 0x7F0A0042;
        public static final int result_text                 = 0x7F0A0043;
        public static final int scan                        = 0x7F0A0044;
        public static final int scaning                     = 0x7F0A0045;
        public static final int select_bluetooth_device     = 0x7F0A0046;
        public static final int str_address                 = 0x7F0A0047;
        public static final int str_amid_power              = 0x7F0A0048;
        public static final int str_angle                   = 0x7F0A0049;
        public static final int str_baudrate                = 0x7F0A004A;
        public static final int str_bluetooth               = 0x7F0A004B;
        public static final int str_bluetooth_connect       = 0x7F0A004C;
        public static final int str_cancel                  = 0x7F0A004D;
        public static final int str_cann_printer            = 0x7F0A004E;
        public static final int str_charging                = 0x7F0A004F;
        public static final int str_choice_printer_command  = 0x7F0A0050;
        public static final int str_clear                   = 0x7F0A0051;
        public static final int str_cm                      = 0x7F0A0052;
        public static final int str_color                   = 0x7F0A0053;
        public static final int str_confirm                 = 0x7F0A0054;
        public static final int str_conn_devices            = 0x7F0A0055;
        public static final int str_conn_fail               = 0x7F0A0056;
        public static final int str_conn_receipt_and_label_continuity_print = 0x7F0A0057;
        public static final int str_conn_state_connected    = 0x7F0A0058;
        public static final int str_conn_state_connecting   = 0x7F0A0059;
        public static final int str_conn_state_disconnect   = 0x7F0A005A;
        public static final int str_conn_successful         = 0x7F0A005B;
        public static final int str_connecting              = 0x7F0A005C;
        public static final int str_continuity_count        = 0x7F0A005D;
        public static final int str_continuityprinter       = 0x7F0A005E;
        public static final int str_cpcl_print              = 0x7F0A005F;
        public static final int str_cpclmode                = 0x7F0A0060;
        public static final int str_disconn                 = 0x7F0A0061;
        public static final int str_disconnect              = 0x7F0A0062;
        public static final int str_disconnect_success      = 0x7F0A0063;
        public static final int str_dlgClearTip             = 0x7F0A0064;
        public static final int str_dlgExportTip            = 0x7F0A0065;
        public static final int str_dlgInputHint            = 0x7F0A0066;
        public static final int str_dlgInputTip             = 0x7F0A0067;
        public static final int str_dlgSaveTip              = 0x7F0A0068;
        public static final int str_dlgTip                  = 0x7F0A0069;
        public static final int str_dlgTitle                = 0x7F0A006A;
        public static final int str_enter_print_counts      = 0x7F0A006B;
        public static final int str_escmode                 = 0x7F0A006C;
        public static final int str_export                  = 0x7F0A006D;
        public static final int str_high_power              = 0x7F0A006E;
        public static final int str_interface_undefine      = 0x7F0A006F;
        public static final int str_ip                      = 0x7F0A0070;
        public static final int str_label_print             = 0x7F0A0071;
        public static final int str_loading                 = 0x7F0A0072;
        public static final int str_low_power               = 0x7F0A0073;
        public static final int str_m                       = 0x7F0A0074;
        public static final int str_measure                 = 0x7F0A0075;
        public static final int str_mm                      = 0x7F0A0076;
        public static final int str_mode_change             = 0x7F0A0077;
        public static final int str_no_serialport           = 0x7F0A0078;
        public static final int str_please_enter_name       = 0x7F0A0079;
        public static final int str_please_less_9           = 0x7F0A007A;
        public static final int str_port                    = 0x7F0A007B;
        public static final int str_power_query             = 0x7F0A007C;
        public static final int str_print_selftest          = 0x7F0A007D;
        public static final int str_print_xml               = 0x7F0A007E;
        public static final int str_printer_conn_normal     = 0x7F0A007F;
        public static final int str_printer_error           = 0x7F0A0080;
        public static final int str_printer_open_cover      = 0x7F0A0081;
        public static final int str_printer_out_of_paper    = 0x7F0A0082;
        public static final int str_printer_printmode_cpcl  = 0x7F0A0083;
        public static final int str_printer_printmode_esc   = 0x7F0A0084;
        public static final int str_printer_printmode_tsc   = 0x7F0A0085;
        public static final int str_receipt_print           = 0x7F0A0086;
        public static final int str_save                    = 0x7F0A0087;
        public static final int str_select_printer_id       = 0x7F0A0088;
        public static final int str_serialport              = 0x7F0A0089;
        public static final int str_serialport_connect      = 0x7F0A008A;
        public static final int str_serialport_path         = 0x7F0A008B;
        public static final int str_state                   = 0x7F0A008C;
        public static final int str_state_query             = 0x7F0A008D;
        public static final int str_stop_continuityprint    = 0x7F0A008E;
        public static final int str_stop_continuityprint_success = 0x7F0A008F;
        public static final int str_synchronous_print       = 0x7F0A0090;
        public static final int str_text                    = 0x7F0A0091;
        public static final int str_title_newdev            = 0x7F0A0092;
        public static final int str_title_pairedev          = 0x7F0A0093;
        public static final int str_tool                    = 0x7F0A0094;
        public static final int str_tscmode                 = 0x7F0A0095;
        public static final int str_tv_printcount           = 0x7F0A0096;
        public static final int str_unit                    = 0x7F0A0097;
        public static final int str_update_bluetooth_name   = 0x7F0A0098;
        public static final int str_uploading               = 0x7F0A0099;
        public static final int str_usb                     = 0x7F0A009A;
        public static final int str_usb_connect             = 0x7F0A009B;
        public static final int str_wifi                    = 0x7F0A009C;
        public static final int str_wifi_connect            = 0x7F0A009D;
        public static final int str_wifi_ip                 = 0x7F0A009E;
        public static final int str_wifi_port               = 0x7F0A009F;
        public static final int tip_note                    = 0x7F0A00A0;
        public static final int title_other_devices         = 0x7F0A00A1;
        public static final int title_paired_devices        = 0x7F0A00A2;
        public static final int usb_devices_list            = 0x7F0A00A3;
        public static final int web_err                     = 0x7F0A00A4;
        public static final int zz_player_network_invalid   = 0x7F0A00A5;
        public static final int sign_text                   = 0x7F0A00A6;//手写签名
        public static final int zoom_text                   = 0x7F0A00A7;//手写签名
    }

    //菜单
    public static final class menu{
        public static final int main                        = 0x7F090000;
        public static final int menu_detail                 = 0x7F090001;
        public static final int menu_main                   = 0x7F090002;
    }

    //布局
    public static final class layout{
        //Activities
        public static final int activity_custom_player_demo = 0x7F080000;
        public static final int activity_detail             = 0x7F080001;
        public static final int activity_main               = 0x7F080002;
        public static final int activity_measure_main       = 0x7F080003;
        public static final int activity_pics_upload        = 0x7F080004;

        //UI
        public static final int capture                     = 0x7F080005;
        public static final int common_actionbar_view       = 0x7F080006;
        public static final int conent_confirm_dlg          = 0x7F080007;
        public static final int confirm_dlg                 = 0x7F080008;
        public static final int content_detail              = 0x7F080009;
        public static final int content_input_dlg           = 0x7F08000A;
        public static final int content_loading             = 0x7F08000B;
        public static final int content_main                = 0x7F08000C;
        public static final int content_toolbar             = 0x7F08000D;
        public static final int empcapture                  = 0x7F08000E;
        public static final int encode                      = 0x7F08000F;
        public static final int init_window                 = 0x7F080010;
        public static final int item_device                 = 0x7F080011;
        public static final int item_pics_upload            = 0x7F080012;
        public static final int keyboard_numeric            = 0x7F080013;
        public static final int linear                      = 0x7F080014;
        public static final int list_item                   = 0x7F080015;
        public static final int nine_grid                   = 0x7F080016;
        public static final int nine_grid_item              = 0x7F080017;
        public static final int page_bluetooth_devices_dia  = 0x7F080018;
        public static final int page_tips_note              = 0x7F080019;
        public static final int pic_grid_item               = 0x7F08001A;
        public static final int pic_list_dir_item           = 0x7F08001B;
        public static final int pic_list_dir_view           = 0x7F08001C;
        public static final int pic_main_activity           = 0x7F08001D;

        //Popup
        public static final int pop_note                    = 0x7F08001E;
        public static final int popup_addmeasure            = 0x7F08001F;
        public static final int popup_colors                = 0x7F080020;
        public static final int popup_tools                 = 0x7F080021;
        public static final int popup_unit                  = 0x7F080022;

        //Others
        public static final int progress                    = 0x7F080023;
        public static final int residemenu                  = 0x7F080024;
        public static final int tab_content                 = 0x7F080025;
        public static final int tab_item                    = 0x7F080026;
        public static final int tabhost                     = 0x7F080027;
        public static final int view_mylistview_footer      = 0x7F080028;
        public static final int view_mylistview_header      = 0x7F080029;
        public static final int viewpager                   = 0x7F08002A;
        public static final int wheel_date_picker           = 0x7F08002B;
        public static final int zz_video_player             = 0x7F08002C;
        public static final int zz_video_player_controller  = 0x7F08002D;
        public static final int zz_video_player_title_bar   = 0x7F08002E;

        public static final int dialoginfo                  = 0x7F08002F;//手写签名
        public static final int handwrite_signature         = 0x7F080030;//手写签名
    }

    //控件ID
    public static final class id{
        public static final int ScrollLayoutTest            = 0x7F070000;
        public static final int action_camera               = 0x7F070001;
        public static final int action_del                  = 0x7F070002;
        public static final int action_edit                 = 0x7F070003;
        public static final int action_settings             = 0x7F070004;

        public static final int auto_focus                  = 0x7F070005;
        public static final int back                        = 0x7F070006;
        public static final int btn_custom                  = 0x7F070009;
        public static final int btn_custom1                 = 0x7F07000A;
        public static final int btn_custom2                 = 0x7F07000B;
        public static final int btnDlgCancel                = 0x7F070007;
        public static final int btnDlgConfirm               = 0x7F070008;
        public static final int button2                     = 0x7F07000C;
        public static final int chkDel                      = 0x7F07000D;

        //Action Bar
        public static final int common_actionbar_back_imgbtn= 0x7F07000E;
        public static final int common_actionbar_back_layout= 0x7F07000F;
        public static final int common_actionbar_home_imgbtn= 0x7F070010;
        public static final int common_actionbar_right_View = 0x7F070011;
        public static final int common_actionbar_right_btn  = 0x7F070012;
        public static final int common_actionbar_right_img  = 0x7F070013;
        public static final int common_actionbar_right_layout= 0x7F070014;
        public static final int common_actionbar_right_text = 0x7F070015;
        public static final int common_actionbar_title_txt  = 0x7F070016;

        public static final int content                     = 0x7F070017;
        public static final int content_main                = 0x7F070018;
        public static final int contents_text_view          = 0x7F070019;
        public static final int csb                         = 0x7F07001A;
        public static final int day                         = 0x7F07001B;
        public static final int decode                      = 0x7F07001C;
        public static final int decode_failed               = 0x7F07001D;
        public static final int decode_succeeded            = 0x7F07001E;

        public static final int dlgClose                    = 0x7F07001F;
        public static final int dlg_confirm_content         = 0x7F070020;
        public static final int dlg_input_content           = 0x7F070021;
        public static final int encode_view                 = 0x7F070022;
        public static final int etMark                      = 0x7F070023;
        public static final int etMname                     = 0x7F070024;
        public static final int et_note                     = 0x7F070025;
        public static final int et_pic_name                 = 0x7F070026;
        public static final int fl_loading                  = 0x7F070027;
        public static final int gridview                    = 0x7F070028;
        public static final int hour                        = 0x7F070029;
        public static final int icon                        = 0x7F07002A;
        public static final int image_view                  = 0x7F07002B;
        public static final int img                         = 0x7F07002C;
        public static final int imgDlgTip                   = 0x7F07002D;
        public static final int imgLoading                  = 0x7F07002E;
        public static final int imgZoom                     = 0x7F07002F;
        public static final int imglayout                   = 0x7F070030;
        public static final int iv_back                     = 0x7F070031;
        public static final int iv_background               = 0x7F070032;
        public static final int iv_bluetooth                = 0x7F070033;
        public static final int iv_play_pause               = 0x7F070034;
        public static final int iv_shadow                   = 0x7F070035;
        public static final int iv_toggle_expandable        = 0x7F070036;

        public static final int launch_product_query        = 0x7F070037;
        public static final int list                        = 0x7F070038;

        //List view header/footer
        public static final int listview_footer_content     = 0x7F070039;
        public static final int listview_footer_hint_textview= 0x7F07003A;
        public static final int listview_footer_progressbar = 0x7F07003B;
        public static final int listview_header_arrow       = 0x7F07003C;
        public static final int listview_header_content     = 0x7F07003D;
        public static final int listview_header_hint_textview= 0x7F07003E;
        public static final int listview_header_progressbar = 0x7F07003F;
        public static final int listview_header_text        = 0x7F070040;
        public static final int listview_header_time        = 0x7F070041;

        public static final int ll_main                     = 0x7F070042;
        public static final int ll_spaces                   = 0x7F070043;
        public static final int lvConfirm                   = 0x7F070044;
        public static final int lvEditResult                = 0x7F070045;
        public static final int lvNormalClearImg            = 0x7F070046;
        public static final int lvNormalClearTxt            = 0x7F070047;

        //Tool bar
        public static final int lvToolAngle                 = 0x7F070048;
        public static final int lvToolClear                 = 0x7F070049;
        public static final int lvToolFinger                = 0x7F07004A;
        public static final int lvToolMeasure               = 0x7F07004B;
        public static final int lvToolPoint                 = 0x7F07004C;
        public static final int lvToolTxt                   = 0x7F07004D;

        public static final int min                         = 0x7F07004E;
        public static final int month                       = 0x7F07004F;
        public static final int pageControl                 = 0x7F070050;
        public static final int pb_loading                  = 0x7F070051;
        public static final int pc_controller               = 0x7F070052;
        public static final int pic                         = 0x7F070053;

        //Choose Picture
        public static final int pic_action_bar              = 0x7F070054;
        public static final int pic_bottom_ly               = 0x7F070055;
        public static final int pic_camera                  = 0x7F070056;
        public static final int pic_choose                  = 0x7F070057;
        public static final int pic_choose_dir              = 0x7F070058;

        public static final int pic_dir_item_count          = 0x7F070059;
        public static final int pic_dir_item_image          = 0x7F07005A;
        public static final int pic_dir_item_name           = 0x7F07005B;

        public static final int pic_gridView                = 0x7F07005C;
        public static final int pic_item_image              = 0x7F07005D;
        public static final int pic_item_select             = 0x7F07005E;
        public static final int pic_list_dir                = 0x7F07005F;
        public static final int pics                        = 0x7F070060;
        public static final int popAlbum                    = 0x7F070061;
        public static final int popCamera                   = 0x7F070062;
        public static final int popColorEig                 = 0x7F070063;
        public static final int popColorFif                 = 0x7F070064;
        public static final int popColorFir                 = 0x7F070065;
        public static final int popColorFou                 = 0x7F070066;
        public static final int popColorSec                 = 0x7F070067;
        public static final int popColorSev                 = 0x7F070068;
        public static final int popColorSix                 = 0x7F070069;
        public static final int popColorThi                 = 0x7F07006A;
        public static final int popToolCM                   = 0x7F07006B;
        public static final int popToolM                    = 0x7F07006C;
        public static final int popToolMM                   = 0x7F07006D;
        public static final int pop_cancel                  = 0x7F07006E;
        public static final int pop_edit                    = 0x7F07006F;
        public static final int pop_save                    = 0x7F070070;
        public static final int preview_view                = 0x7F070071;
        public static final int progress                    = 0x7F070072;
        public static final int progressBar1                = 0x7F070073;
        public static final int quit                        = 0x7F070074;
        public static final int restart_preview             = 0x7F070075;
        public static final int return_scan_result          = 0x7F070076;
        public static final int rlDetail                    = 0x7F070077;
        public static final int rl_back                     = 0x7F070078;
        public static final int rl_play_pause               = 0x7F070079;
        public static final int rl_player                   = 0x7F07007A;
        public static final int rl_toggle_expandable        = 0x7F07007B;

        public static final int root_add_views              = 0x7F07007C;
        public static final int root_camera                 = 0x7F07007D;
        public static final int root_colors                 = 0x7F07007E;
        public static final int root_img                    = 0x7F07007F;
        public static final int root_unit                   = 0x7F070080;

        public static final int rvCardRoot                  = 0x7F070081;
        public static final int rvImg                       = 0x7F070082;

        public static final int search_book_contents_failed = 0x7F070083;
        public static final int search_book_contents_succeeded= 0x7F070084;

        public static final int state                       = 0x7F070085;
        public static final int status_view                 = 0x7F070086;
        public static final int tab_linearlayout            = 0x7F070087;
        public static final int tabhost                     = 0x7F070088;

        //Menu bar
        public static final int tbDetailEdit                = 0x7F070089;
        public static final int tbDetailNormal              = 0x7F07008A;
        public static final int tbEditColor                 = 0x7F07008B;
        public static final int tbEditColorImg              = 0x7F07008C;
        public static final int tbEditColorTxt              = 0x7F07008D;
        public static final int tbEditSave                  = 0x7F07008E;
        public static final int tbEditSaveImg               = 0x7F07008F;
        public static final int tbEditSaveTxt               = 0x7F070090;
        public static final int tbEditText                  = 0x7F070091;
        public static final int tbEditTextImg               = 0x7F070092;
        public static final int tbEditTextTxt               = 0x7F070093;
        public static final int tbEditUnit                  = 0x7F070094;
        public static final int tbEditUnitImg               = 0x7F070095;
        public static final int tbEditUnitTxt               = 0x7F070096;
        public static final int tbNormalCancel              = 0x7F070097;
        public static final int tbNormalCancelImg           = 0x7F070098;
        public static final int tbNormalCancelTxt           = 0x7F070099;
        public static final int tbNormalExport              = 0x7F07009A;
        public static final int tbNormalExportImg           = 0x7F07009B;
        public static final int tbNormalExportTxt           = 0x7F07009C;
        public static final int tbNormalSave                = 0x7F07009D;
        public static final int tbNormalSaveImg             = 0x7F07009E;
        public static final int tbNormalSaveTxt             = 0x7F07009F;
        public static final int tbNormalTool                = 0x7F0700A0;
        public static final int tbNormalToolImg             = 0x7F0700A1;
        public static final int tbNormalToolTxt             = 0x7F0700A2;

        public static final int text                        = 0x7F0700A3;
        public static final int textView1                   = 0x7F0700A4;
        public static final int tip                         = 0x7F0700A5;
        public static final int tips_note                   = 0x7F0700A6;
        public static final int tvDate                      = 0x7F0700A7;
        public static final int tvDlgTip                    = 0x7F0700A8;
        public static final int tvDlgTitle                  = 0x7F0700A9;
        public static final int tvLoading                   = 0x7F0700AA;
        public static final int tvTitle                     = 0x7F0700AB;
        public static final int tv_current_time             = 0x7F0700AC;
        public static final int tv_note                     = 0x7F0700AD;

        public static final int tv_title                    = 0x7F0700AE;
        public static final int tv_total_time               = 0x7F0700AF;
        public static final int tv_upload                   = 0x7F0700B0;

        public static final int v_float                     = 0x7F0700B1;
        public static final int v_space                     = 0x7F0700B2;

        public static final int viewGroup                   = 0x7F0700B3;
        public static final int viewPager                   = 0x7F0700B4;

        public static final int view_stub                   = 0x7F0700B5;
        public static final int viewfinder_view             = 0x7F0700B6;
        public static final int vp                          = 0x7F0700B7;
        public static final int year                        = 0x7F0700B8;
        public static final int zzvv_main                   = 0x7F0700B9;

        public static final int btn_clear                   = 0x7F0700BA;//手写签名
        public static final int btn_close                   = 0x7F0700BB;//手写签名
        public static final int btn_pen                     = 0x7F0700BC;//手写签名
        public static final int btn_redo                    = 0x7F0700BD;//手写签名
        public static final int btn_save                    = 0x7F0700BE;//手写签名
        public static final int btn_sign_delete             = 0x7F0700BF;//手写签名
        public static final int btn_undo                    = 0x7F0700C0;//手写签名
        public static final int checkedlist                 = 0x7F0700C1;//手写签名
        public static final int leftPanel1                  = 0x7F0700C2;//手写签名
        public static final int pageImg                     = 0x7F0700C3;//手写签名
        public static final int page_next                   = 0x7F0700C4;//手写签名
        public static final int page_pre                    = 0x7F0700C5;//手写签名
        public static final int panelContent                = 0x7F0700C6;//手写签名
        public static final int progressbar                 = 0x7F0700C7;//手写签名
        public static final int showAll                     = 0x7F0700C8;//手写签名
        public static final int write_move                  = 0x7F0700C9;//手写签名
        public static final int writing_canvas              = 0x7F0700CA;//手写签名
        public static final int zoomText                    = 0x7F0700CB;//手写签名
    }

    //图片资源
    public static final class drawable{
        public static final int back                        = 0x7F060000;
        public static final int bg_top                      = 0x7F060001;
        public static final int biz_video_progressbar       = 0x7F060002;
        public static final int bluetooth_connect           = 0x7F060003;
        public static final int bluetooth_disconnect        = 0x7F060004;

        public static final int camera                      = 0x7F060005;
        public static final int cancel                      = 0x7F060006;
        public static final int cancel_edit                 = 0x7F060007;
        public static final int checkbox_background         = 0x7F060008;
        public static final int close                       = 0x7F060009;
        public static final int color_01                    = 0x7F06000A;
        public static final int color_02                    = 0x7F06000B;

        public static final int color_03                    = 0x7F06000C;
        public static final int color_04                    = 0x7F06000D;
        public static final int color_05                    = 0x7F06000E;
        public static final int color_06                    = 0x7F06000F;
        public static final int color_07                    = 0x7F060010;
        public static final int color_08                    = 0x7F060011;
        public static final int color_shape                 = 0x7F060012;
        public static final int color_shape_down            = 0x7F060013;
        public static final int common_actionbar_font       = 0x7F060014;
        public static final int common_actionbar_home       = 0x7F060015;
        public static final int common_actionbar_return_btn_normal=0x7F060016;
        public static final int common_actionbar_return_btn_pressed =0x7F060017;
        public static final int common_actionbar_return_line=0x7F060018;

        //对话框
        public static final int confirm                     = 0x7F060019;
        public static final int del_measure                 = 0x7F06001A;
        public static final int delete                      = 0x7F06001B;
        public static final int dlg_bkg_shape               = 0x7F06001C;
        public static final int dlg_button_shape            = 0x7F06001D;
        public static final int dlg_split_line              = 0x7F06001E;

        public static final int edit                        = 0x7F06001F;
        public static final int edit_text                   = 0x7F060020;
        public static final int expand                      = 0x7F060021;
        public static final int expand_new                  = 0x7F060022;
        public static final int export_measure              = 0x7F060023;

        public static final int hr_back_text_selector_white = 0x7F060024;
        public static final int ic_finger_normal            = 0x7F060025;
        public static final int ic_finger_press             = 0x7F060026;
        public static final int ic_launcher                 = 0x7F060027;
        public static final int keybutton_bkg               = 0x7F060028;
        public static final int keybutton_gray_bkg          = 0x7F060029;
        public static final int listview_down               = 0x7F06002A;
        public static final int load_1                      = 0x7F06002B;
        public static final int load_2                      = 0x7F06002C;
        public static final int load_3                      = 0x7F06002D;
        public static final int load_4                      = 0x7F06002E;
        public static final int load_5                      = 0x7F06002F;
        public static final int load_6                      = 0x7F060030;
        public static final int load_7                      = 0x7F060031;
        public static final int load_8                      = 0x7F060032;
        public static final int loading                     = 0x7F060033;

        public static final int loading_red                 = 0x7F060034;
        public static final int loading_red_rotate          = 0x7F060035;
        public static final int logo                        = 0x7F060036;

        public static final int nofound                     = 0x7F060037;
        public static final int note01                      = 0x7F060038;
        public static final int note02                      = 0x7F060039;
        public static final int page_focused                = 0x7F06003A;
        public static final int page_indicator              = 0x7F06003B;
        public static final int page_indicator_focused      = 0x7F06003C;
        public static final int page_unfocused              = 0x7F06003D;

        public static final int pause                       = 0x7F06003E;
        public static final int pause_new                   = 0x7F06003F;
        public static final int pic_dir                     = 0x7F060040;
        public static final int pic_dir_choose              = 0x7F060041;
        public static final int pic_no                      = 0x7F060042;

        public static final int pic_selected                = 0x7F060043;
        public static final int pic_signup_change_avatar    = 0x7F060044;
        public static final int pic_unselected              = 0x7F060045;
        public static final int play                        = 0x7F060046;
        public static final int play_new                    = 0x7F060047;

        public static final int pop_angle                   = 0x7F060048;
        public static final int pop_angle_hl                = 0x7F060049;
        public static final int pop_clear                   = 0x7F06004A;
        public static final int pop_clear_hl                = 0x7F06004B;
        public static final int pop_measure                 = 0x7F06004C;

        public static final int pop_measure_hl              = 0x7F06004D;
        public static final int pop_txt                     = 0x7F06004E;
        public static final int pop_txt_hl                  = 0x7F06004F;
        public static final int primetoner                   = 0x7F060050;
        public static final int progress_thumb              = 0x7F060051;
        public static final int progress_thumb_new          = 0x7F060052;
        public static final int progressbar                 = 0x7F060053;
        public static final int puyuan                      = 0x7F060054;

        public static final int save_measure                = 0x7F060055;
        public static final int sel_camera                  = 0x7F060056;
        public static final int sel_camera_up               = 0x7F060057;
        public static final int selected                    = 0x7F060058;
        public static final int selector_arrow              = 0x7F060059;
        public static final int selector_finger             = 0x7F06005A;
        public static final int selector_line               = 0x7F06005B;
        public static final int selector_point              = 0x7F06005C;
        public static final int selector_text               = 0x7F06005D;

        public static final int shape_corner_000000         = 0x7F06005E;
        public static final int shape_corner_9f9f9f         = 0x7F06005F;
        public static final int shape_corner_f09745         = 0x7F060060;
        public static final int shape_progress              = 0x7F060061;
        public static final int shrink                      = 0x7F060062;
        public static final int shrink_new                  = 0x7F060063;
        public static final int meltadex_icon                  = 0x7F060064;

        public static final int sortlistview_sidebar_background=0x7F060065;
        public static final int sure_edit                   = 0x7F060066;
        public static final int sure_edit_hl                = 0x7F060067;
        public static final int tb_cancel                   = 0x7F060068;

        //菜单栏
        public static final int tb_cancel_hl                = 0x7F060069;
        public static final int tb_color                    = 0x7F06006A;
        public static final int tb_color_hl                 = 0x7F06006B;
        public static final int tb_export                   = 0x7F06006C;
        public static final int tb_export_hl                = 0x7F06006D;
        public static final int tb_save                     = 0x7F06006E;
        public static final int tb_save_hl                  = 0x7F06006F;
        public static final int tb_text                     = 0x7F060070;
        public static final int tb_text_hl                  = 0x7F060071;
        public static final int tb_tool                     = 0x7F060072;
        public static final int tb_tool_hl                  = 0x7F060073;
        public static final int tb_unit                     = 0x7F060074;
        public static final int tb_unit_hl                  = 0x7F060075;

        public static final int tips_note                   = 0x7F060076;
        public static final int unselected                  = 0x7F060077;
        public static final int upload_complete             = 0x7F060078;
        public static final int upload_default              = 0x7F060079;
        public static final int upload_false                = 0x7F06007A;
        public static final int wheel_bg                    = 0x7F06007B;
        public static final int wheel_val                   = 0x7F06007C;
        public static final int zz_player_back              = 0x7F06007D;
        public static final int zz_player_controller_seek_bar= 0x7F06007E;
        public static final int zz_player_expand            = 0x7F06007F;
        public static final int zz_player_loading           = 0x7F060080;
        public static final int zz_player_loading_rotate    = 0x7F060081;

        public static final int zz_player_pause             = 0x7F060082;
        public static final int zz_player_play              = 0x7F060083;
        public static final int zz_player_shape_default_background   = 0x7F060084;
        public static final int zz_player_shape_default_progress     = 0x7F060085;
        public static final int zz_player_shape_default_second_progress=0x7F060086;

        public static final int zz_player_shrink            = 0x7F060087;
        public static final int zz_video_player_bar_bg      = 0x7F060088;
        public static final int o_bg_sign                   = 0x7F060089;//手写签名
        public static final int o_bg_zoom                   = 0x7F06008A;//手写签名
    }

    //尺寸设置
    public static final class dimen{
        public static final int activity_horizontal_margin  = 0x7F050000;
        public static final int activity_vertical_margin    = 0x7F050001;
        public static final int dp0                         = 0x7F050002;
        public static final int dp10                        = 0x7F050003;
        public static final int dp15                        = 0x7F050004;
        public static final int dp40                        = 0x7F050005;
        public static final int dp5                         = 0x7F050006;
        public static final int dp50                        = 0x7F050007;
        public static final int normal_bar_height           = 0x7F050008;
        public static final int normal_margin               = 0x7F050009;/**< 常规间距 */
        public static final int normal_text_size            = 0x7F05000A;/**< 常规字号 */
        public static final int small_text_size             = 0x7F05000B;/**< 小字号 */
    }

    //颜色设置
    public static final class color{
        public static final int F09745                      = 0x7F040000;
        public static final int colorAccent                 = 0x7F040001;
        public static final int colorDlgBkg                 = 0x7F040002;/**< 对话框背景颜色 */
        public static final int colorDlgButton              = 0x7F040003;/**< 对话框按钮颜色 */
        public static final int colorDlgTitle               = 0x7F040004;/**< 对话框标题颜色 */
        public static final int colorDlgTxt                 = 0x7F040005;/**< 对话框文字颜色 */
        public static final int colorPopEig                 = 0x7F040006;/**< 弹出框颜色8 */
        public static final int colorPopFif                 = 0x7F040007;/**< 弹出框颜色5 */
        public static final int colorPopFir                 = 0x7F040008;/**< 弹出框颜色1 */
        public static final int colorPopFou                 = 0x7F040009;/**< 弹出框颜色4 */
        public static final int colorPopSec                 = 0x7F04000A;/**< 弹出框颜色2 */
        public static final int colorPopSev                 = 0x7F04000B;/**< 弹出框颜色7 */
        public static final int colorPopSix                 = 0x7F04000C;/**< 弹出框颜色6 */
        public static final int colorPopText                = 0x7F04000D;/**< 弹出框文字颜色 */
        public static final int colorPopTextNoParent        = 0x7F04000E;/**< 无父类弹出框文字颜色 */
        public static final int colorPopThi                 = 0x7F04000F;/**< 弹出框颜色3 */
        public static final int colorPrimary                = 0x7F040010;
        public static final int colorPrimaryDark            = 0x7F040011;
        public static final int colorToolbar                = 0x7F040012;/**< 工具栏底色 */
        public static final int colorToolbarText            = 0x7F040013;/**< 工具栏文字颜色 */
        public static final int colorToolbarTextHL          = 0x7F040014;/**< 工具栏文字颜色-高亮 */
        public static final int colorWhite                  = 0x7F040015;/**< 白色 */

        public static final int contents_text               = 0x7F040016;
        public static final int divider_color               = 0x7F040017;
        public static final int encode_view                 = 0x7F040018;
        public static final int help_button_view            = 0x7F040019;
        public static final int help_view                   = 0x7F04001A;

        public static final int light_gray                  = 0x7F04001B;

        public static final int main_theme_color            = 0x7F04001C;
        public static final int mini_month_today_outline_color = 0x7F04001D;
        public static final int month_clicked_background_color = 0x7F04001E;
        public static final int month_day_divider_color     = 0x7F04001F;
        public static final int month_other_day_color       = 0x7F040020;

        public static final int possible_result_points      = 0x7F040021;

        public static final int result_image_border         = 0x7F040022;
        public static final int result_minor_text           = 0x7F040023;
        public static final int result_points               = 0x7F040024;
        public static final int result_text                 = 0x7F040025;
        public static final int result_view                 = 0x7F040026;
        public static final int sbc_header_text             = 0x7F040027;
        public static final int sbc_header_view             = 0x7F040028;

        public static final int sbc_layout_view             = 0x7F040029;
        public static final int sbc_list_item               = 0x7F04002A;
        public static final int sbc_page_number_text        = 0x7F04002B;
        public static final int sbc_snippet_text            = 0x7F04002C;
        public static final int share_text                  = 0x7F04002D;
        public static final int status_text                 = 0x7F04002E;
        public static final int status_view                 = 0x7F04002F;
        public static final int sunday_or_saturday_color    = 0x7F040030;
        public static final int top_bottom_container_background=0x7F040031;
        public static final int transparent                 = 0x7F040032;
        public static final int viewfinder_frame            = 0x7F040033;

        public static final int viewfinder_laser            = 0x7F040034;
        public static final int viewfinder_mask             = 0x7F040035;
        public static final int zz_player_progress_bg       = 0x7F040036;
        public static final int zz_player_progress_first    = 0x7F040037;
        public static final int zz_player_progress_second   = 0x7F040038;
    }
    public static final class attr{
        public static final int duration                    = 0x7F030000;
    }

    //数组设置
    public static final class array{
        public static final int baudrate                    = 0x7F020000;
        public static final int permissions                 = 0x7F020001;
        public static final int str_interf_type             = 0x7F020002;

    }

    //动画设置
    public static final class anim{
        public static final int enter_from_bottom           = 0x7F010000;
        public static final int enter_from_top              = 0x7F010001;
        public static final int exit_from_bottom            = 0x7F010002;
        public static final int exit_from_top               = 0x7F010003;
        public static final int fade_in                     = 0x7F010004;
        public static final int fade_out                    = 0x7F010005;
        public static final int loading_anim                = 0x7F010006;
        public static final int popup_enter                 = 0x7F010007;
        public static final int popup_exit                  = 0x7F010008;
        public static final int push_down_in                = 0x7F010009;
        public static final int push_down_out               = 0x7F01000A;
        public static final int push_left_in                = 0x7F01000B;
        public static final int push_left_out               = 0x7F01000C;
        public static final int push_right_in               = 0x7F01000D;
        public static final int push_right_out              = 0x7F01000E;
        public static final int push_up_in                  = 0x7F01000F;
        public static final int push_up_out                 = 0x7F010010;
        public static final int slide_in_bottom             = 0x7F010011;
        public static final int slide_out_bottom            = 0x7F010012;
        public static final int zoom_in                     = 0x7F010013;
        public static final int zoom_out                    = 0x7F010014;
    }
}
