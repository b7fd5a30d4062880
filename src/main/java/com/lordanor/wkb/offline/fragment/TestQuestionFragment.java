/*
 * Lists test questions and folders for one tab of an online question browser, built on
 * BaseFileFragment. newInstance stores the tab position and a type in the arguments, and
 * onViewCreated reads them before the base setup runs. Position decides whether the tab loads on
 * its own, and type picks the request type string. Opening a folder hands its tag id to the parent
 * fragment, finished downloads are reported through test, and tapping an image opens SeeMedia.
 */
package com.lordanor.wkb.offline.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lordanor.wkb.entity.Question;
import com.lordanor.wkb.entity.QuestionImage;
import com.lordanor.wkb.util.GsonUtils;
import com.lordanor.wkb.offline.adapter.BaseFileAdapter;
import com.lordanor.wkb.offline.adapter.TestQuestionAdapter;
import com.lordanor.wkb.offline.entity.Folder;
import com.lordanor.wkb.offline.entity.IFile;
import com.lordanor.wkb.offline.ui.SeeMedia;
import com.lordanor.wkb.offline.utils.QuestionDownloadUtil;

import java.util.List;

public class TestQuestionFragment extends BaseFileFragment {

    private int position;
    private int type;

    public static BaseFileFragment newInstance(int position,int type) {
        BaseFileFragment fragment = new TestQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position",position);
        bundle.putInt("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void intoFolder(IFile file) {
        // The item must be a Folder and the parent a TestOnlineQuestionFragment, or the casts
        // throw ClassCastException. The folder's tag id is passed along with an empty first
        // argument and false.
        Folder folder = (Folder)file;
        ((TestOnlineQuestionFragment)getParentFragment()).action("",folder.getTagid(),false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Read before super.onViewCreated so that position and type are already set if the base
        // setup calls needAutoLoad or getRequestType.
        Bundle bundle = getArguments();
        position = bundle.getInt("position",0);
        type = bundle.getInt("type");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected boolean needAutoLoad() {
        // Only the first tab, position 0, loads automatically.
        return position == 0;
    }

    @Override
    protected String getRequestType() {
        // Type 1 asks for "01,02"; type 0 and any other value ask for "01,02,03".
        switch (type){
            case 0:
                return "01,02,03";
            case 1:
                return "01,02";
            default:
                return "01,02,03";
        }
    }

    @Override
    protected BaseFileAdapter getBaseFileAdapter() {
        TestQuestionAdapter adapter = new TestQuestionAdapter();
        // Only completion is acted on; the start and progress callbacks are left empty.
        adapter.setOnDownloadListener(new QuestionDownloadUtil.OnDownloadListener() {
            @Override
            public void onPreExecute(int questionId) {

            }

            @Override
            public void onDownloading(int questionId) {

            }

            @Override
            public void onComplete(int questionId) {
                test.downloadSuccess(questionId);
            }
        });

        adapter.setOnImageClickListener(new TestQuestionAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(View v, QuestionImage image, Question qst) {
                // All image URIs go to the viewer as a JSON array. The start index is the clicked
                // image's position in that list, or -1 if indexOf does not find it.
                List<QuestionImage> images = qst.getImages();
                String[] array = new String[images.size()];
                for (int i = 0; i < images.size(); i++) {
                    array[i] = images.get(i).getUri();
                }
                Intent intent = new Intent(getActivity(), SeeMedia.class);
                intent.putExtra("json", GsonUtils.toJson(array));
                intent.putExtra("index", images.indexOf(image));
                startActivity(intent);
            }
        });

        return adapter;
    }
}
