/*
 * Lets a user edit their profile, or finish a sign-up that began with a third-party login, and
 * posts the result to the server. The form rows are built at runtime from an XML menu by
 * parseAccountMenu. initUI then looks up their value labels, and initData fills them from the
 * launch extras in registry mode or from the online user held by HLApplication. Row clicks open
 * pickers that write back into the row text, into mUserSex or into mUserNewPortraitPath, and the
 * complete button fills the inherited parms map and runs a VolleyRequestTask. refreshUI receives
 * the reply by task id and, when the server returns an existing user, stores it as the online user
 * and finishes with RESULT_OK.
 */
package com.solraren.tibetandroid.module.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.solraren.library.frame.pojo.MSG;
import com.solraren.library.frame.util.DateUtil;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.application.HLApplication;
import com.solraren.tibetandroid.frame.imageloader.DisplayImageOptions;
import com.solraren.tibetandroid.frame.imageloader.ImageLoader;
import com.solraren.tibetandroid.frame.imageloader.ImageLoadingListener;
import com.solraren.tibetandroid.frame.pojo.HLUser;
import com.solraren.tibetandroid.frame.portrait.PortraitGetActivity;
import com.solraren.tibetandroid.frame.util.DialogUtil;
import com.solraren.tibetandroid.frame.util.HLConstants;
import com.solraren.tibetandroid.frame.util.XmlMenuParser;
import com.solraren.tibetandroid.frame.view.CircleImageView;
import com.solraren.tibetandroid.frame.view.CityPicker;
import com.solraren.tibetandroid.frame.view.CustomToast;
import com.solraren.tibetandroid.frame.volley.task.FormFile;
import com.solraren.tibetandroid.frame.volley.task.VolleyRequestTask;
import com.solraren.tibetandroid.module.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

/**
 * The activity is its own OnClickListener, so every clickable row and button is routed through
 * onClick by view id.
 */
@ContentView(R.layout.activity_user_main)
public class UserMainActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Keys for the launch extras: the registry overload of startActivityForResult writes them and
     * the InjectExtra fields below read them back, so both sides must use these same constants.
     */
    private static final String    INTENT_NAME_IS_REGISTRY    = "isregistry";

    private static final String    INTENT_NAME_OPEN_ID        = "openid";

    private static final String    INTENT_NAME_ACCESS_TOKEN   = "accestoken";

    private static final String    INTENT_NAME_EXPIRES_AT     = "expiresat";

    private static final String    INTENT_NAME_NICK_NAME      = "nickname";

    private static final String    INTENT_NAME_BIRTHDAY       = "birthday";

    private static final String    INTENT_NAME_CITY_NAME      = "cityname";

    private static final String    INTENT_NAME_AVATAR         = "avatar";

    private static final String    INTENT_NAME_SEX            = "sex";

    private static final String    INTENT_NAME_THIRD_PARTY_NAME = "thirdname";

    /**
     * Task ids tag each VolleyRequestTask so refreshUI can tell an update reply from a registry
     * reply.
     */
    private static final int       TASK_ID_UPDATE_USER_PROFILE  = 1;

    private static final int       TASK_ID_REGISTRY             = 2;

    /**
     * Passed to PortraitGetActivity and checked in onActivityResult; it can share the value 1 with
     * a task id because the two are handled in separate callbacks.
     */
    private static final int       REQUEST_CODE_GET_PORTRIAT   = 1 ;

    @InjectView(R.id.titleTxtView)
    private TextView mTextViewTitle;
    @InjectView(R.id.rightImgBtn)
    private ImageButton mRightButton;
    @InjectView(R.id.user_info_menu_linearlayout)
    private LinearLayout mLinerLayotMenuList;

    @InjectView(R.id.user_info_imageview_portrait)
    private CircleImageView mImageViewPortrait;
    /**
     * Value labels inside the inflated sex, city and birthday rows; they stay null until initUI
     * finds them after the menu has been parsed.
     */
    private TextView                mTipSex;
    private TextView                mTipPosition;
    private TextView                mTipBirthday;
    @InjectView(R.id.user_info_menu_item_name_edittext)
    private EditText                mEditTextName;

    /**
     * True only when the screen is started by the registry overload of startActivityForResult; it
     * chooses between registry and edit mode in initData and onClick.
     */
    @InjectExtra(value = INTENT_NAME_IS_REGISTRY, optional = true)
    private boolean                   mIsForRegistry               = false;

    @InjectExtra(value = INTENT_NAME_OPEN_ID, optional = true)
    private String                  mRegistryOpenId                = null;

    @InjectExtra(value = INTENT_NAME_ACCESS_TOKEN, optional = true)
    private String                  mRegistryAccessToken         = null;

    @InjectExtra(value = INTENT_NAME_EXPIRES_AT, optional = true)
    private String                  mRegistryExpiresAt           = null;

    @InjectExtra(value = INTENT_NAME_NICK_NAME, optional = true)
    private String                  mRegistryNickName                = null;

    @InjectExtra(value = INTENT_NAME_BIRTHDAY, optional = true)
    private String                  mRegistryBirthday                = null;

    @InjectExtra(value = INTENT_NAME_CITY_NAME, optional = true)
    private String                  mRegistryCityName                = null;

    @InjectExtra(value = INTENT_NAME_AVATAR, optional = true)
    private String                  mRegistryAvatar                  = null;

    /**
     * Defaults to 2, which this screen shows as male; doChangeSex stores 2 for male and 1 for
     * female.
     */
    @InjectExtra(value = INTENT_NAME_SEX, optional = true)
    private int                  mRegistrySex                            = 2;

    @InjectExtra(value = INTENT_NAME_THIRD_PARTY_NAME, optional = true)
    private String                  mRegistryThirdPartyName   = null;

    /**
     * This is the sex value actually sent. It is set from the online user in edit mode, from the
     * registry sex extra, or by doChangeSex.
     */
    private int                           mUserSex                                          = 2;

    /**
     * Starting birthday, name and city taken from the online user in edit mode; doSubmitUserInfo
     * compares the current row text against them to decide which fields to send.
     */
    private String                     mUserBirthday                                             = null;

    private String                     mUserName                                             = null;

    private String                     mUserPosition                                          = null;

    /**
     * File path of a portrait waiting to be uploaded as the avatar form file. It is set by
     * onActivityResult or by the registry avatar download, and any non-null value counts as a
     * change on submit.
     */
    private String                     mUserNewPortraitPath                    = null;

    /**
     * Writes the picked date into the birthday row only; both submit methods read it back from
     * that label.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener          = new DatePickerDialog.OnDateSetListener()
                                                                {

                                                                    @Override
                                                                    public void onDateSet(
                                                                            DatePicker view, int year,
                                                                            int monthOfYear,
                                                                            int dayOfMonth)
                                                                    {
                                                                        // Calendar.getInstance starts at the current moment.
                                                                        // The three set calls are resolved together at
                                                                        // getTime, so a current day of 31 does not spill
                                                                        // into the next month when a shorter month is
                                                                        // picked.
                                                                        Calendar calendar =Calendar.getInstance();
                                                                        calendar.set(Calendar.YEAR,year);
                                                                        // monthOfYear is zero-based, just like
                                                                        // Calendar.MONTH, so picking 17 May 1990 passes 4
                                                                        // here and the pattern below prints 1990-05-17.
                                                                        calendar.set(Calendar.MONTH,monthOfYear);
                                                                        calendar.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                                                                        String birthday = DateUtil.toPattern(calendar.getTime(),"yyyy-MM-dd") ;

                                                                        mTipBirthday.setText(birthday) ;
                                                                    }
                                                                };

    /**
     * Each item the parser reads from the menu XML is handed to parseAccountMenu, which inflates a
     * row for it and appends the row.
     */
    private XmlMenuParser mMenuParser                       = new XmlMenuParser(this)
                                                                {
                                                                    @Override
                                                                    protected void parseItem(
                                                                            AttributeSet attrs)
                                                                    {
                                                                        parseAccountMenu(attrs);
                                                                    }
                                                                };

    /**
     * Opens the screen in edit mode. No extras are set, so mIsForRegistry stays false and initData
     * reads the online user.
     */
    public static void startActivityForResult(Activity context,
            int requestCode)
    {
        Intent intent = new Intent(context, UserMainActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the screen in registry mode with data from a third-party login. Null optional values
     * are left out of the intent, so their injected fields keep their null defaults; sex is always
     * written.
     */
    public static void startActivityForResult(Activity context,
            int requestCode,String thirdname, String openId,String access_token, String expires_at,
            String nickName,String birthday,String city_name,int sex ,String avatar)
    {
        Intent intent = new Intent(context, UserMainActivity.class);

        intent.putExtra(INTENT_NAME_IS_REGISTRY, true);
        intent.putExtra(INTENT_NAME_OPEN_ID, openId);
        intent.putExtra(INTENT_NAME_ACCESS_TOKEN, access_token);
        intent.putExtra(INTENT_NAME_EXPIRES_AT, expires_at);
        intent.putExtra(INTENT_NAME_THIRD_PARTY_NAME,thirdname);

        if(avatar != null)
        {
            intent.putExtra(INTENT_NAME_AVATAR, avatar);
        }

        if(birthday != null)
        {
            intent.putExtra(INTENT_NAME_BIRTHDAY, birthday);
        }

        if(city_name != null)
        {
            intent.putExtra(INTENT_NAME_CITY_NAME, city_name);
        }

        if(nickName != null)
        {
            intent.putExtra(INTENT_NAME_NICK_NAME, nickName);
        }

        intent.putExtra(INTENT_NAME_SEX, sex);

        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void initUI(Bundle savedInstanceState)
    {
        mTextViewTitle.setText(getString(R.string.user_info_title));
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setImageResource(R.drawable.btn_complete);

        // Must run before the lookups below, because the sex, city and birthday rows exist with
        // their ids only after parseAccountMenu has added them from this XML.
        mMenuParser.parse(R.xml.user_info_menu);

        // Every row inflates the same item layout, so each value label is found by first finding
        // the row by its id and then searching inside that row.
        mTipSex = (TextView) findViewById(R.id.user_info_menu_item_sex)
                .findViewById(R.id.user_info_menu_item_value_tv);
        mTipPosition = (TextView) findViewById(R.id.user_info_menu_item_position)
                .findViewById(R.id.user_info_menu_item_value_tv);
        mTipBirthday = (TextView) findViewById(R.id.user_info_menu_item_birthday)
                .findViewById(R.id.user_info_menu_item_value_tv);

        // With an online user, the current avatar is shown and cached in memory and on disc;
        // without one, a default portrait is shown. In registry mode, initData may replace this
        // image later.
        if(HLApplication.getOnlineUserInfo() != null)
        {
            ImageLoader imageLoader = ImageLoader.getInstance(this);
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build() ;
            imageLoader.displayImage(HLApplication.getOnlineUserInfo().getAvatar(),mImageViewPortrait,displayImageOptions);
        }
        else
        {
            mImageViewPortrait.setImageResource(R.drawable.portrait_default);
        }
    }

    @Override
    public void initListener(Bundle savedInstanceState)
    {
        // The name field is registered too, so a tap on it can make it editable again after
        // onClick has turned its focus off.
        mRightButton.setOnClickListener(this);
        mImageViewPortrait.setOnClickListener(this);
        findViewById(R.id.user_info_menu_item_sex).setOnClickListener(this);
        findViewById(R.id.user_info_menu_item_position).setOnClickListener(this);
        findViewById(R.id.user_info_menu_item_birthday).setOnClickListener(this);
        mEditTextName.setOnClickListener(this);
    }

    /**
     * Fills the form, and depends on initUI having already set mTipSex, mTipPosition and
     * mTipBirthday.
     */
    @Override
    public void initData(Bundle savedInstanceState)
    {
        if(mIsForRegistry)
        {
            // The open_signup request needs all four of these values; if any is missing, the
            // screen shows an error toast and cancels at once.
            if(mRegistryThirdPartyName == null ||
               mRegistryOpenId == null ||
               mRegistryAccessToken == null ||
               mRegistryExpiresAt == null)
            {
                CustomToast.toastShow(this, "参数错误");
                setResult(RESULT_CANCELED);
                finish();
            }
            else
            {
                mTipBirthday.setText(mRegistryBirthday);
                mTipPosition.setText(mRegistryCityName);
                // The launch sex becomes the value sent on submit; 2 shows the male label and any
                // other number shows the female label.
                mUserSex = mRegistrySex;

                if(mRegistrySex == 2)
                    mTipSex.setText(getString(R.string.user_info_sex_male));
                else
                    mTipSex.setText(getString(R.string.user_info_sex_female));

                // The third-party avatar is downloaded to the disc cache with no target view, and
                // the listener then takes the cached file for upload.
                if(mRegistryAvatar != null)
                {
                    ImageLoader loader = ImageLoader.getInstance(this);
                    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc().build() ;

                    loader.displayImage(mRegistryAvatar,null,options,new ImageLoadingListener()
                    {
                        @Override
                        public void onLoadingStarted()
                        {
                        }

                        @Override
                        public void onLoadingProgress(float percent)
                        {
                        }

                        @Override
                        public void onLoadingError(String msg)
                        {
                        }

                        @Override
                        public void onLoadingComplete(Bitmap loadedImage, String fileName,
                                                      String url)
                        {
                            // Without a cache file name there is nothing to move, so no avatar is
                            // uploaded.
                            if(fileName == null)
                                return ;

                            File old = new File(fileName);
                            if(old.exists())
                            {
                                // The cached file is moved to a fixed name in the image cache. If
                                // the rename fails, the path is reset, so the registry request
                                // goes out without the avatar form file and the portrait keeps its
                                // earlier image.
                                mUserNewPortraitPath = HLConstants.CACHE_IMG + "third.jpg";
                                File target = new File(mUserNewPortraitPath) ;
                                if(!old.renameTo(target))
                                    mUserNewPortraitPath = null ;
                                else
                                    mImageViewPortrait.setImageBitmap(loadedImage);
                            }
                        }});
                }
            }
        }
        else
        {
            // Without an online user the fields keep their defaults: sex 2 shows male, the
            // birthday falls back to today, the name stays empty and the city is blank.
            if(HLApplication.getOnlineUserInfo() != null)
            {
                mUserSex = HLApplication.getOnlineUserInfo().getSex() ;
                mUserBirthday = HLApplication.getOnlineUserInfo().getBirthday() ;
                mUserName = HLApplication.getOnlineUserInfo().getName() ;
                mUserPosition = HLApplication.getOnlineUserInfo().getCity_name() ;
            }

            if(mUserSex == 2)
                mTipSex.setText(getString(R.string.user_info_sex_male));
            else
                mTipSex.setText(getString(R.string.user_info_sex_female));

            // A missing birthday becomes today's date in yyyy-MM-dd, and that value is also kept
            // as the starting birthday.
            if(mUserBirthday == null)
                mUserBirthday = DateUtil.toPattern(new Date(System.currentTimeMillis()), "yyyy-MM-dd");
            mTipBirthday.setText(mUserBirthday);

            if(mUserName != null)
                mEditTextName.setText(mUserName);

            mTipPosition.setText(mUserPosition);
        }
    }

    /**
     * Receives the reply to each request started through execuVolleyTask, keyed by the task id
     * given to the VolleyRequestTask. The progress dialog opened with the request is closed first,
     * whatever the outcome, and on failure the server message is shown as a toast.
     */
    @Override
    public void refreshUI(int taskId, MSG msg)
    {
        dismissProgressDialog();

        switch (taskId)
        {
            case TASK_ID_UPDATE_USER_PROFILE:
                if (msg.getIsSuccess())
                {
                    // On success the parsed HLUser is passed on, and the handler still checks it
                    // before accepting it.
                    HLUser user = (HLUser) msg.getObj();
                    updateUserProfileSuccess(user);
                }
                else
                {
                    CustomToast.toastShow(this, msg.getMsg());
                }
                break;
            case TASK_ID_REGISTRY:
                if (msg.getIsSuccess())
                {
                    HLUser user = (HLUser) msg.getObj();
                    process3rdRegistryInOurServerResult(user);
                }
                else
                {
                    CustomToast.toastShow(this, msg.getMsg());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view)
    {
        // Any click takes focus away from the name field, so typing does not stay aimed there
        // while a picker is open; tapping the field reaches doChangeName, which turns focus back
        // on.
        mEditTextName.setFocusableInTouchMode(false);
        mEditTextName.setFocusable(false);
        switch (view.getId())
        {
            case R.id.user_info_menu_item_sex:
                doChangeSex();
                break;
            case R.id.user_info_menu_item_position:
                doChangePosition();
                break;
            case R.id.user_info_menu_item_birthday:
                doChangeBirthday();
                break;
            case R.id.user_info_imageview_portrait:
                doGetPortrait(REQUEST_CODE_GET_PORTRIAT);
                break;
            case R.id.user_info_menu_item_name_edittext:
                doChangeName();
                break;
            // The same complete button sends either a registration or a profile update, depending
            // on the launch mode.
            case R.id.rightImgBtn:
                if(mIsForRegistry)
                    do3rdPartyRegistry();
                else doSubmitUserInfo();
                break;
            default:
                break;
        }
    }

    private void do3rdPartyRegistry()
    {
        // An empty name stops the request with a toast before the parameter map is touched.
        String newName = mEditTextName.getEditableText().toString();
        if (newName == null ||
            newName.length() == 0)
        {
            CustomToast.toastShow(this,"用户名不能为空！");
            return;
        }

        // parms is the inherited request map; clearing it drops any keys left from an earlier tap.
        parms.clear();

        // Provider, uid, token and expiry come from the launch extras that initData has already
        // checked for null. nick_name is the third party's name, while name is what the user
        // typed.
        parms.put("provider",mRegistryThirdPartyName);
        parms.put("uid",mRegistryOpenId);
        parms.put("access_token",mRegistryAccessToken);
        parms.put("expires_at",mRegistryExpiresAt);
        if(mRegistryNickName != null)
            parms.put("nick_name",mRegistryNickName);
        parms.put("name",newName);
        parms.put("sex",String.valueOf(mUserSex));
        // Birthday and city are sent as whatever the rows currently show, so an empty label is
        // sent as an empty string.
        if(mTipBirthday.getText().toString() != null)
            parms.put("birthday",mTipBirthday.getText().toString());
        if(mTipPosition.getText().toString() != null)
            parms.put("city_name",mTipPosition.getText().toString());

        VolleyRequestTask<HLUser> volleyRequestTask;

        // With a portrait file, the request carries it as a multipart avatar part; without one,
        // the same endpoint gets only the form fields.
        if (mUserNewPortraitPath != null)
        {
            FormFile formFile = new FormFile();
            formFile.setFileParamName("avatar");
            formFile.setUploadFile(new File(mUserNewPortraitPath));
            List<FormFile> formFileList = new ArrayList<FormFile>();
            formFileList.add(formFile);
            volleyRequestTask = new VolleyRequestTask<HLUser>(TASK_ID_REGISTRY,
                    "tibet/v1/users/open_signup",
                    Request.Method.POST,
                    parms,
                    formFileList,
                    HLUser.class);
        }
        else
        {
            volleyRequestTask = new VolleyRequestTask<HLUser>(TASK_ID_REGISTRY,
                    "tibet/v1/users/open_signup",
                    Request.Method.POST,
                    parms,
                    HLUser.class);
        }
        // The progress dialog opened here is closed by refreshUI when the reply arrives.
        execuVolleyTask(volleyRequestTask);
        showProgressDialog("", true);
    }

    /**
     * Registration succeeds only if the server returns a user flagged as existing; that user
     * becomes the online user and the caller gets RESULT_OK.
     */
    private void process3rdRegistryInOurServerResult(HLUser userinfo)
    {
        if(userinfo != null &&
           userinfo.isIs_exist())
        {
            HLApplication.setOnlineUserInfo(userinfo);
            setResult(RESULT_OK);
            finish();
        }
        else
        {
            CustomToast.toastShow(this,"注册失败") ;
        }
    }

    /**
     * Sends only the changed profile fields, plus the session token, to update_profile. With no
     * user online, a tap on the button does nothing.
     */
    private void doSubmitUserInfo()
    {
        if(HLApplication.getOnlineUserInfo() != null)
        {
            String newName = mEditTextName.getEditableText().toString();
            if (newName == null ||
                newName.length() == 0)
            {
                CustomToast.toastShow(this,"用户名不能为空！");
                return;
            }

            parms.clear();

            boolean isNameChanged = false;
            boolean isBirthdayChanged = false;
            boolean isSexChanged = false;
            boolean isPositionChanged = false;
            boolean isPortraitChanged = false;

            // Only changed fields are sent. A null starting name is never sent; a city set from
            // none is.
            if (mUserName != null &&
                !mUserName.equals(newName))
            {
                parms.put("name",newName);
                isNameChanged = true;
            }
            // Sex is compared with the online user's current value rather than a starting copy, so
            // picking the same sex again sends nothing.
            if (mUserSex != HLApplication.getOnlineUserInfo().getSex())
            {
                parms.put("sex",String.valueOf(mUserSex));
                isSexChanged = true;
            }
            if (mUserBirthday != null &&
                    !mUserBirthday.equals(mTipBirthday.getText()))
            {
                parms.put("birthday",mTipBirthday.getText().toString());
                isBirthdayChanged = true;
            }
            if (mTipPosition.length() > 0 &&
                    !mTipPosition.getText().toString().equals(mUserPosition))
            {
                // The value is the row text, which doChangePosition builds as province and city
                // joined by one space.
                parms.put("city_name",mTipPosition.getText().toString());
                isPositionChanged = true;
            }
            // A pending portrait alone is enough to send the request, even if no form field
            // changed.
            if (mUserNewPortraitPath != null)
            {
                isPortraitChanged = true;
            }

            if(!isNameChanged &&
                    !isBirthdayChanged &&
                    !isSexChanged &&
                    !isPositionChanged &&
                    !isPortraitChanged)
            {
                CustomToast.toastShow(this,"无修改信息！");
                return;
            }

            // The token is added after the no-change check, so it never counts as a change.
            parms.put("token", HLApplication.getOnlineUserInfo().getToken());

            VolleyRequestTask<HLUser> volleyRequestTask ;

            if (mUserNewPortraitPath != null)
            {
                FormFile formFile = new FormFile();
                formFile.setFileParamName("avatar");
                formFile.setUploadFile(new File(mUserNewPortraitPath));
                List<FormFile> formFileList = new ArrayList<FormFile>();
                formFileList.add(formFile);
                volleyRequestTask = new VolleyRequestTask<HLUser>(TASK_ID_UPDATE_USER_PROFILE,
                                                                  "tibet/v1/users/update_profile",
                                                                  Request.Method.POST,
                                                                  parms,
                                                                  formFileList,
                                                                  HLUser.class);
            }
            else
            {
                volleyRequestTask = new VolleyRequestTask<HLUser>(TASK_ID_UPDATE_USER_PROFILE,
                                                                  "tibet/v1/users/update_profile",
                                                                  Request.Method.POST,
                                                                  parms,
                                                                  HLUser.class);
            }
            execuVolleyTask(volleyRequestTask);
            showProgressDialog("", true);
        }
    }

    /**
     * An update is accepted only when the returned user exists; it then replaces the online user
     * that initUI and initData read the next time this screen opens.
     */
    private void updateUserProfileSuccess(HLUser user)
    {
        if(user != null &&
           user.isIs_exist())
        {
            HLApplication.setOnlineUserInfo(user);

            setResult(RESULT_OK) ;
            finish() ;
        }
        else
        {
            CustomToast.toastShow(this,"更新用户信息失败！");
        }
    }

    /**
     * Turns back on the focus that onClick removed, then asks the input method to show the
     * keyboard for the name field.
     */
    private void doChangeName()
    {
        mEditTextName.setFocusable(true);
        mEditTextName.setFocusableInTouchMode(true);
        mEditTextName.requestFocus();
        mEditTextName.requestFocusFromTouch();
        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mEditTextName,0);
    }

    /**
     * Position 0 means male and is stored as 2; position 1 means female and is stored as 1. Any
     * other position leaves both mUserSex and the label unchanged.
     */
    private void doChangeSex()
    {
        ArrayList<String> contentList = new ArrayList<>() ;
        contentList.add(getString(R.string.user_info_sex_male)) ;
        contentList.add(getString(R.string.user_info_sex_female)) ;

        DialogUtil.bottomConfirDialog(this, contentList, true, new DialogUtil.OnDialogClick()
        {
            @Override
            public void onClickCallback(boolean isOk, int position, String txt)
            {
                switch (position)
                {
                    case 0:
                        mUserSex = 2 ;
                        mTipSex.setText(getString(R.string.user_info_sex_male));
                        break ;
                    case 1:
                        mUserSex = 1 ;
                        mTipSex.setText(getString(R.string.user_info_sex_female));
                        break ;
                }
            }
        });
    }

    /**
     * The chosen province and city only update the row text, and the submit methods read the city
     * from there.
     */
    private void doChangePosition()
    {
        CityPicker dialog = new CityPicker(this,new CityPicker.CityPickerListener()
        {
            @Override
            public void onCityChoose(String provice, String city)
            {
                mTipPosition.setText(provice + " " + city);
            }
        });
        dialog.show();
    }

    /**
     * Opens the picker on the date shown in the birthday row, or on today when the row is empty.
     * The Calendar month is zero-based, which matches what DatePickerDialog expects, so no
     * adjustment is made.
     */
    private void doChangeBirthday()
    {
        Date date ;

        if(Strings.isEmpty(mTipBirthday.getText().toString()))
            date = new Date(System.currentTimeMillis()) ;
        else
            date = DateUtil.toDate(mTipBirthday.getText().toString());

        Calendar c = Calendar.getInstance() ;
        c.setTime(date);

        int year = c.get(Calendar.YEAR) ;
        int month = c.get(Calendar.MONTH) ;
        int day = c.get(Calendar.DAY_OF_MONTH) ;

        DatePickerDialog dateDialog = new DatePickerDialog(this,mDateSetListener,year,month,day) ;
        dateDialog.show() ;
    }

    /**
     * requestCode comes back to onActivityResult, which accepts only REQUEST_CODE_GET_PORTRIAT.
     */
    private void doGetPortrait(final int requestCode)
    {
        // Both choices ask PortraitGetActivity for a 640 by 640 portrait, and the result comes
        // back to onActivityResult.
        ArrayList<String> contentList = new ArrayList<>();
        contentList.add(getString(R.string.user_registry_capture_with_camera));
        contentList.add(getString(R.string.user_registry_choose_from_album));

        DialogUtil.bottomConfirDialog(this, contentList, true, new DialogUtil.OnDialogClick()
        {
            @Override
            public void onClickCallback(boolean isOk, int position, String txt)
            {

                switch (position)
                {
                    case 0:
                        // 1: capture with camera
                        PortraitGetActivity.startActivity(UserMainActivity.this,requestCode, PortraitGetActivity.GET_PORTRAIT_FROM_CAMERA,640,640);
                        break;
                    case 1:
                        // 2: choose from album
                        PortraitGetActivity.startActivity(UserMainActivity.this,requestCode, PortraitGetActivity.GET_PORTRAIT_FROM_ALBUM,640,640);
                        break;
                }

            }
        });
    }

    /**
     * Accepts a portrait only if the returned file decodes to a bitmap. A decode that returns null
     * or throws leaves both the preview and mUserNewPortraitPath unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data)
    {
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_GET_PORTRIAT &&
           data != null)
        {
            Bitmap bitmap = null ;
            String filePath = data.getStringExtra("filepath") ;
            try
            {
                bitmap = BitmapFactory.decodeFile(filePath);
            }
            catch (Exception e)
            {
            }

            if(bitmap != null)
            {
                mImageViewPortrait.setImageBitmap(bitmap);
                mUserNewPortraitPath = filePath ;
            }
        }
    }

    /**
     * Builds one form row from a menu XML item and appends it to the list. The attribute indexes
     * are positions in the SettingMenuItemAccount styleable: 0 is the row id, 1 the label text, 2
     * the separator, 3 the top line and 4 the gap below.
     */
    private void parseAccountMenu(AttributeSet attrs)
    {
        TypedArray typedArray = obtainStyledAttributes(attrs, R.styleable.SettingMenuItemAccount);
        LayoutInflater inflater = LayoutInflater.from(this);
        try
        {
            int itemId = typedArray.getResourceId(0, 0);

            View view = inflater.inflate(R.layout.view_user_info_meu_item, null);
            // The row takes its id from the XML item, which is how initUI, initListener and
            // onClick find the sex, city and birthday rows.
            view.setId(itemId);

            // The inflated row has no parent, so its height is set here explicitly to the menu row
            // dimension.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.memenuheight));

            view.setLayoutParams(lp);
            mLinerLayotMenuList.addView(view);

            if (view != null)
            {
                boolean itemSeperator  = typedArray.getBoolean(2, false);
                boolean itemTopline    = typedArray.getBoolean(3, false);
                boolean bottomGap      = typedArray.getBoolean(4, false);
                String  text           = typedArray.getString(1);
                TextView textTV        = (TextView) view.findViewById(R.id.user_info_menu_item_text_tv);

                textTV.setText(text);

                View topLine           = view.findViewById(R.id.user_info_menu_item_topline);
                if (itemTopline)
                {
                    topLine.setVisibility(View.VISIBLE);
                }
                else
                {
                    topLine.setVisibility(View.INVISIBLE);
                }
                View seperaterView = view.findViewById(R.id.user_info_menu_item_seperator);
                View bottomline = view.findViewById(R.id.user_info_menu_item_bottomline);
                // A separator replaces the bottom line; the hidden view is INVISIBLE rather than
                // GONE, so it keeps its space.
                if (itemSeperator)
                {
                    seperaterView.setVisibility(View.VISIBLE);
                    bottomline.setVisibility(View.INVISIBLE);
                }
                else
                {
                    seperaterView.setVisibility(View.INVISIBLE);
                    bottomline.setVisibility(View.VISIBLE);
                }

                // The gap is a separate blank view added after the row, so it has no id and takes
                // no clicks.
                if (bottomGap)
                {
                    View gap = new View(this);
                    ViewGroup.LayoutParams gaplp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.memenugapheight));
                    gap.setLayoutParams(gaplp);

                    mLinerLayotMenuList.addView(gap);
                }
            }
        }
        catch (Exception e)
        {
            // A failing item is logged and skipped, and the finally block still recycles the
            // TypedArray, which must be given back after use.
            e.printStackTrace();
        }
        finally
        {
            if (typedArray != null)
                typedArray.recycle();
        }
    }
}
