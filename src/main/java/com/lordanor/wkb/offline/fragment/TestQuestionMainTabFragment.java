/*
 * Works like TestQuestionFragment as a question list tab, but it always loads automatically.
 * Opening a folder asks test to show the online questions for that folder's tag id rather than
 * going through a parent fragment. The tab index passed to newInstance is stored as "type" and
 * picks the request type string.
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

public class TestQuestionMainTabFragment extends BaseFileFragment {
    private int type;

    /**
     * Needs the arguments that newInstance sets; a fragment built any other way has none to read.
     */
    private void getIntentData() {
        type = getArguments().getInt("type");
    }

    public static BaseFileFragment newInstance(int position) {
        BaseFileFragment fragment = new TestQuestionMainTabFragment();
        Bundle bundle = new Bundle();
        // The position is saved under the "type" key, so the tab index directly chooses the
        // request type.
        bundle.putInt("type", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void intoFolder(IFile file) {
        // Any item that is not a Folder fails this cast.
        Folder folder = (Folder) file;
        test.showTestOnLineQuestion("", folder.getTagid());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs before super so type is set ahead of the base class setup.
        getIntentData();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected boolean needAutoLoad() {
        return true;
    }

    @Override
    protected String getRequestType() {
        // Tab 1 requests "01,02"; tab 0 and every other index request "01,02,03".
        switch (type) {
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
        adapter.setOnDownloadListener(new QuestionDownloadUtil.OnDownloadListener() {
            @Override
            public void onPreExecute(int questionId) {

            }

            @Override
            public void onDownloading(int questionId) {

            }

            @Override
            public void onComplete(int questionId) {
                // Reports the finished question id to test; the other two callbacks do nothing.
                test.downloadSuccess(questionId);
            }
        });

        adapter.setOnImageClickListener(new TestQuestionAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(View v, QuestionImage image, Question qst) {
                // Passes every image URI as JSON and the clicked image's index in the question's
                // list to SeeMedia.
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
