/*
 * Pairs two string-array resources by index into maps and shows them in a list through a
 * SimpleAdapter, one row per question and answer; the back button simply finishes the screen.
 */
package com.valdelix.gpspro.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.gpspro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Common problems and their answers (opened from the help screen).
 */
public class AppProblemsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullscreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_problems);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        String[] questions = getResources().getStringArray(R.array.app_problems_questions);
        String[] answers = getResources().getStringArray(R.array.app_problems_answers);
        List<Map<String, String>> data = new ArrayList<>();
        // Rows stop at the shorter array, so 5 questions with 4 answers give 4 rows and the extra
        // question is dropped.
        for (int i = 0; i < questions.length && i < answers.length; i++) {
            Map<String, String> item = new HashMap<>();
            item.put("q", questions[i]);
            item.put("a", answers[i]);
            data.add(item);
        }
        ListView listView = findViewById(R.id.lv_problems);
        // The keys "q" and "a" must match the map keys above; they map in order onto tv_question
        // and tv_answer.
        listView.setAdapter(new SimpleAdapter(this, data, R.layout.item_app_problem,
                new String[]{"q", "a"}, new int[]{R.id.tv_question, R.id.tv_answer}));
    }
}
