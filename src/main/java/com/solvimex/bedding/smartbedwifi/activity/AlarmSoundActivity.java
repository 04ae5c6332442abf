/*
 * Lists each raw resource as an alarm song and lets the user pick one. The choice is saved to
 * ConfigManager in onPause. The current choice is matched to a row by name and shown checked when
 * the screen opens.
 */
package com.solvimex.bedding.smartbedwifi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.adapter.AlarmOptionAdapter;
import com.solvimex.bedding.smartbedwifi.model.InfoItemModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AlarmSoundActivity extends BaseActivity {
    ImageButton backBtn;
    ListView songList;
    AlarmOptionAdapter adapter;
    List<InfoItemModel> songs = new ArrayList<>();
    String song;
    Field[] fields;
    int songId;
    InfoItemModel lastItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_sound);

        backBtn = (ImageButton) findViewById(R.id.alarm_sound_btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        songList = (ListView) findViewById(R.id.alarm_sound_list);
        // Reflection on R.raw gives one field per raw resource, so each field name becomes a song
        // title.
        fields = R.raw.class.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            try {
                String fieldName = fields[i].getName();
                songs.add(new InfoItemModel(fieldName, "", false));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        fields = null;
        // The saved song is read after the list is built, so it can be matched against the titles
        // below.
        song = mConfigManager.getAlarmSong();

        adapter = new AlarmOptionAdapter(mContext, songs);
        songList.setAdapter(adapter);

        songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only one row is checked at a time: the previous row is unchecked before the
                // tapped row is checked.
                if (lastItem != null) {
                    lastItem.setCanEdit(false);
                }
                songs.get(position).setCanEdit(true);
                lastItem = songs.get(position);
                song = lastItem.getTitle();
                adapter.notifyDataSetChanged();
            }
        });

        // Matching ignores case. If no title matches, no row starts checked and song keeps the
        // saved value.
        for (InfoItemModel item : songs) {
            if (item.getTitle().toLowerCase().equals(song.toLowerCase())) {
                lastItem = item;
                lastItem.setCanEdit(true);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        // The song is saved on every pause, even when the user changed nothing.
        mConfigManager.setAlarmSong(song);
        super.onPause();
    }
}
