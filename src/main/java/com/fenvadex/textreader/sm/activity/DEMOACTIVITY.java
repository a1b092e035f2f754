package com.fenvadex.textreader.sm.activity;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvadex.textreader.sm.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class DEMOACTIVITY extends AppCompatActivity implements TextToSpeech.OnInitListener {
    Button speak;
    EditText edit;

    TextToSpeech textToSpeech;
    private String sentance = "";
    private String typingString = "";
    // variable used to hold the count of paragraphs.
    private int paragraphCount = 0;
    // where the search for the next item starts: the end of the item read last
    private int wordStart = 0;
    // hashmap used to speak with a utterance ID.
    private HashMap<String, String> map = new HashMap<>();
    // arraylist of string used to save the paragraphs.
    private ArrayList<String> stringArrayList = new ArrayList<>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demoactivity);

        edit = findViewById(R.id.edit);
        speak = findViewById(R.id.speak);
        
        textToSpeech = new TextToSpeech(this, this);
        // add the values to the hashmap with the utterance id.
        map= new HashMap<>();
        // Progress callbacks fire only for utterances that carry an id, which is why this map
        // holds one.
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "UniqueID");
        // set the text anywhere you want but i added paragraph here
        edit.setText("hello how are you \n i am fine \n how are you??");

    }

    private void speakCurrentItem() {
        // if condition use to check the paragraph count used to set the exact text which needs to be read.
        if (paragraphCount==0){
            // used to add the elements to the arraylist by splitting the text on spaces.
            stringArrayList=new ArrayList<>(Arrays.asList(edit.getText().toString().split(" ")));
            wordStart = 0;
        }
        try {
            // used to speak the paragraph, before the highlight that may not find it
            textToSpeech.speak(stringArrayList.get(paragraphCount), TextToSpeech.QUEUE_FLUSH, map);
            // used to change the text color of sentence which are being read
            SpannableString spannableString = new SpannableString(edit.getText().toString());
            // The whole text gets teal_700 and the current item teal_200. The search starts after
            // the previous item, so a repeated word like "how" highlights where it is read.
            int start = edit.getText().toString().indexOf(stringArrayList.get(paragraphCount), wordStart);
            wordStart = start + stringArrayList.get(paragraphCount).length();
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.teal_700)),0,edit.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.teal_200)),start,wordStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The span offsets come from the text as it was before this call.
            edit.setText(spannableString);
        }
        catch (Exception e)
        {
            // Any failure, for example an out-of-range index or a word no longer in the edited
            // text, is printed and that item's highlight is skipped.
            e.printStackTrace();
        }


    }


    @Override
    public void onInit(int status) {
        // used to set the utterance listoner of text to speech.
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                
                Log.i("TTS", "utterance started");
            }
            
            @Override
            public void onDone(String utteranceId) {
                // The engine calls this on its own thread; the count and the view belong to the main one.
                runOnUiThread(() -> {
                    // iff condition add the condition that compare paragraph count with arraylist length.
                    if (paragraphCount < stringArrayList.size() - 1)
                    {
                        // increase the paragraph count by one
                        paragraphCount++;
                        // sets your method here
                        speakCurrentItem();
                    }else {
                        // set the paragraph count to 0
                        paragraphCount=0;
                    }
                });
                Log.i("TTS", "utterance done");
            }
            
            @Override
            public void onError(String utteranceId) {
                Log.i("TTS", "utterance error");
            }
        });
    }

    @Override
    protected void onDestroy() {
        textToSpeech.shutdown();
        super.onDestroy();
    }

    /**
     * Starts reading at the current paragraphCount.
     */
    public void startService(View view) {

        speakCurrentItem();
    }
}
