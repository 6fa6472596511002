package com.gartaza.faxlib.activities;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.gartaza.fax886.R;
import com.gartaza.faxlib.Api.Record;
import com.gartaza.faxlib.Api.RecordFiles;

import java.io.File;

/**
 * One cover page of ScreenSlideActivity: its thumbnail, marked when it is the selected one. A tap
 * selects it, unless the screen is read-only.
 */
public class RecordPageFragment extends Fragment {
    /**
     * The hosting activity: which record is selected, and what to do when one is tapped.
     */
    public interface OnRecordSelectedListener {
        boolean isSelected(Record record);

        void onRecordSelected(Record record);
    }

    Record record;

    public static Fragment newInstance(int position, Record record) {
        RecordPageFragment fragment = new RecordPageFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putSerializable("record", record);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        record = (Record) getArguments().getSerializable("record");
        View view = inflater.inflate(R.layout.fragment_record_page, container, false);
        ImageView thumbnail = view.findViewById(R.id.recordThumbnail);
        File file = RecordFiles.getThumbnail(getActivity(), record);
        if (file.exists()) {
            thumbnail.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        }
        final OnRecordSelectedListener host = (OnRecordSelectedListener) getActivity();
        view.findViewById(R.id.recordSelected).setVisibility(host.isSelected(record) ? View.VISIBLE : View.INVISIBLE);
        thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getActivity().getIntent().getBooleanExtra("readonly", false)) {
                    host.onRecordSelected(record);
                }
            }
        });
        return view;
    }
}
