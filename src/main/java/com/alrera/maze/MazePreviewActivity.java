package com.alrera.maze;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import static com.alrera.maze.enemy.GameObject.levelData;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Shows one level before it is played, opened in the editor or deleted, then reports the choice
 * back to the caller as an activity result.
 */
public class MazePreviewActivity extends AppCompatActivity {
    String levelKey;
    String MD5;
    String GID;
    String token;
    int mode;
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        levelKey = intent.getStringExtra("levelkey");
        MD5 = intent.getStringExtra("md5");
        GID = intent.getStringExtra("userid");
        token = intent.getStringExtra("token");
        // Mode 0 is premade, 1 is custom and 2 is network. A missing extra reads as -1 and closes
        // the screen at once.
        mode = intent.getIntExtra("mode",-1);
        title = intent.getStringExtra("title");
        if (mode == -1){
            finish();
        }
        else {
            setContentView(R.layout.activity_game_preview);
            //set title
            ((TextView)findViewById(R.id.preview_level_title)).setText(title);
            //only custom (1) levels and the network (2) levels the player may delete can be deleted
            if (mode != GameActivity.GAME_MODE_CUSTOM && !(mode == GameActivity.GAME_MODE_NET && intent.getBooleanExtra("candelete", false))){
                findViewById(R.id.delete_btn).setVisibility(View.GONE);
            }
            // Runs only after setContentView, because the loader enables buttons and adds the
            // preview to this layout.
            getLevelData();
        }
    }

    /**
     * The buttons stay disabled until the data is loaded, because menuOptionClicked reads
     * levelData.length. If the load throws, loadPreviewView is never reached, the buttons stay
     * disabled and a toast says that the level could not be opened.
     */
    public void getLevelData(){
        findViewById(R.id.play_btn).setEnabled(false);
        findViewById(R.id.open_in_le_btn).setEnabled(false);
        findViewById(R.id.delete_btn).setEnabled(false);
        // Runs off the main thread because the network mode does blocking I/O.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mode == GameActivity.GAME_MODE_NET) {
                        getNetworkLevelData();
                    }
                    else if(mode == GameActivity.GAME_MODE_CUSTOM) {
                        getCustomLevelData();
                    }
                    else if(mode == GameActivity.GAME_MODE_PREMADE){
                        getPremadeLevelData();
                    }
                    //load the view
                    loadPreviewView();
                }
                catch (Exception e){
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MazePreviewActivity.this, R.string.gallery_open_failed, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Posts to the UI thread because it is called from the loader thread.
     */
    public void loadPreviewView(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.play_btn).setEnabled(true);
                findViewById(R.id.open_in_le_btn).setEnabled(true);
                findViewById(R.id.delete_btn).setEnabled(true);
                PreviewView previewView = new PreviewView(MazePreviewActivity.this);
                LinearLayout previewLL = findViewById(R.id.preview_holder);
                if (previewLL.getWidth() == 0) {   // not laid out yet: the preview is added once it is
                    final Runnable load = this;
                    previewLL.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
                            v.removeOnLayoutChangeListener(this);
                            v.post(load);
                        }
                    });
                    return;
                }
                // Height is width × 720/1280. For example, a 1080 px wide holder gives 607 px,
                // since 607.5 is truncated.
                int height = (int)(previewLL.getWidth()*720f/1280f); //height scaled to keep 16:9 ratio
                previewView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height));
                previewView.setLevelData(levelData);
                // Index 1 puts the preview after the holder's first child.
                previewLL.addView(previewView, 1);
                previewView.invalidate();
            }
        });
    }

    public void getPremadeLevelData() throws IOException{
        // For premade levels the key is a level number in text form. A key that is not numeric
        // throws NumberFormatException, which is caught by the loader thread, as is a failed read.
        levelData = GetMapFiles.getPremadeLevel(Integer.parseInt(levelKey), MazePreviewActivity.this);
    }

    public void getCustomLevelData() throws IOException{
        File LevelLocation = getExternalFilesDir(null);
        // Custom levels are files named by the key in the app's external files directory. A file
        // that cannot be read throws to the loader thread.
        File f = new File(LevelLocation.getAbsolutePath() + "/" + levelKey);
        Log.d("mazeg",f.getAbsolutePath());
        levelData = GetMapFiles.getLevelFromFile(f,this);
        //set the map size
        GameActivity.mapSizeX = levelData.length;
        GameActivity.mapSizeY = levelData[0].length;
    }

    public void getNetworkLevelData() throws Exception{
        // This path is the file the download is written to, not a directory.
        File LevelLocation = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.alrera.maze/NetLevel");
        LevelCreatorPopoutActivity.LevelName = title; //update the local title to the title of the level

        URL u = new URL("https://storage.example/levels/" + levelKey);
        URLConnection uc = u.openConnection();
        // Asks for an uncompressed body so that the content length matches the bytes read.
        uc.setRequestProperty("Accept-Encoding", "identity");
        DataInputStream stream = new DataInputStream(uc.getInputStream());
        // The reported length is read, or the whole body when the server reports none. A stream
        // shorter than its length ends in EOFException, which the loader thread catches.
        int lenght = uc.getContentLength();
        ByteArrayOutputStream bytecontent = new ByteArrayOutputStream();
        try {
            for(int i=0; lenght < 0 || i<lenght; i++){
                int b = lenght < 0 ? stream.read() : stream.readByte();
                if (lenght < 0 && b == -1) break;
                bytecontent.write(b);
            }
        } finally {
            stream.close();
        }
        FileOutputStream outputStream = new FileOutputStream(new File(LevelLocation.getAbsolutePath()));
        outputStream.write(bytecontent.toByteArray());
        outputStream.flush();
        outputStream.close();
        levelData = GetMapFiles.getLevelFromFile(new File(LevelLocation.getAbsolutePath()),this);
        //set the map size
        GameActivity.mapSizeX = levelData.length;
        GameActivity.mapSizeY = levelData[0].length;
    }



    public void menuOptionClicked(View v){
        boolean validRequest = true;
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.play_btn:
                intent.putExtra("play",true);
                break;
            case R.id.open_in_le_btn:
                //check for valid request:
                if (levelData.length == 63 && !Monotization.paid){
                    Toast.makeText(this,R.string.requires_upgrade,Toast.LENGTH_LONG).show();
                    validRequest=false;
                }
                else{
                    intent.putExtra("open",true);
                }
                break;
            case R.id.delete_btn:
                intent.putExtra("delete",true);
                break;
        }
        // Every extra from the launching intent is echoed back, so the caller can act on the same
        // level with the chosen action.
        if(validRequest){
            //set up the right info to return it
            intent.putExtra("levelkey",levelKey);
            intent.putExtra("md5",MD5);
            intent.putExtra("userid",GID);
            intent.putExtra("token",token);
            intent.putExtra("mode",mode);
            intent.putExtra("title",title);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
