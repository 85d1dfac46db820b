/*
 * Lists all diaries. It requests "tibet/v1/diaries", parses the reply into a list of DriveDiary
 * and appends it to the list adapter. Tapping a row opens DriveDiaryDetailActivity with that diary
 * under the "driveDiary" extra, which is the key both the detail activity and its fragment read. A
 * network error shows the disconnect view over diaryRelay, and reloadRequest reruns the same
 * request.
 */
package com.solraren.tibetandroid.module.drive;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.solraren.library.frame.pojo.MSG;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.pojo.DriveDiary;
import com.solraren.tibetandroid.frame.view.CustomToast;
import com.solraren.tibetandroid.frame.volley.task.VolleyRequestTask;
import com.solraren.tibetandroid.module.base.BaseFragment;
import com.solraren.tibetandroid.module.drive.adpter.DriveDiaryListAdapter;

import java.util.List;

import roboguice.inject.InjectView;

//西藏自驾－自驾日记logic
public class DriveDiaryFragment extends BaseFragment implements AdapterView.OnItemClickListener {


    /**
     * Sent with the request and returned as the what argument of refreshUI to recognise the
     * response.
     */
    private final int DRIVE_DIARY_TASK_ID = 1001;

    //下载需要显示的view
    @InjectView(R.id.progressBar)
    private ProgressBar progressBar;
    @InjectView(R.id.diaryRelay)
    private RelativeLayout diaryRelay;
    //内容view
    @InjectView(R.id.driveDiaryListView)
    private ListView driveDiaryListView;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_drive_diary;
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        DriveDiaryListAdapter driveDiaryAdapter = new DriveDiaryListAdapter(this);
        driveDiaryListView.setAdapter(driveDiaryAdapter);
        requestDiary();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        driveDiaryListView.setOnItemClickListener(this);
    }

    @Override
    public void refreshUI(int what, MSG msg) {
        // A network error shows only the disconnect view and leaves the progress bar as it was.
        if (msg.getIsNetworkError() != null && msg.getIsNetworkError()) {
            showWifiDisConnView(diaryRelay);
        } else {
            // Any other failure shows the server message, and the switch then only hides the
            // progress bar.
            if (!msg.getIsSuccess()) {
                CustomToast.toastShow(getActivity(), msg.getMsg());
            }
            switch (what) {
                case DRIVE_DIARY_TASK_ID:
                    if (msg.getIsSuccess()) {
                        List<DriveDiary> driveDiarieList = (List<DriveDiary>) msg.getObj();
                        // A null or empty result leaves the list unchanged, and results are
                        // appended after any rows already in the adapter.
                        if (driveDiarieList != null && driveDiarieList.size() != 0) {
                            DriveDiaryListAdapter driveDiaryListAdapter = (DriveDiaryListAdapter) driveDiaryListView.getAdapter();
                            driveDiaryListAdapter.getDataList().addAll(driveDiarieList);
                            driveDiaryListAdapter.notifyDataSetChanged();
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    private void requestDiary() {
        progressBar.setVisibility(View.VISIBLE);
        hidenWifiDissConnVIew();
        // The anonymous TypeToken subclass keeps the full generic type List of DriveDiary for
        // parsing, which a plain class literal cannot express.
        execuVolleyTask(new VolleyRequestTask<List<DriveDiary>>(DRIVE_DIARY_TASK_ID, "tibet/v1/diaries", Request.Method.GET, new TypeToken<List<DriveDiary>>() {}.getType()));
    }

    @Override
    protected void reloadRequest() {
        requestDiary();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DriveDiaryListAdapter driveDiaryListAdapter = (DriveDiaryListAdapter) driveDiaryListView.getAdapter();
        Intent intent = new Intent(getActivity(), DriveDiaryDetailActivity.class);
        // The DriveDiary object itself goes into the intent, so it must be Serializable or
        // Parcelable for putExtra to accept it.
        intent.putExtra("driveDiary", driveDiaryListAdapter.getItem(position));
        startActivity(intent);
    }
}
