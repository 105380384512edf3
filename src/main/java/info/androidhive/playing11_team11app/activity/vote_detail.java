/*
 * Shows one match's two teams and a 22-row player list, lets the user mark one captain and one
 * different vice captain, and posts that choice to the server. onCreate binds the views, wires the
 * navigation buttons and the two radio columns, disables the vote button and calls
 * fetch_player_votes. That request fills the player names and the two per-player texts, and stores
 * the server's user_vote flag. Only after that succeeds is the button enabled. vote_entry then
 * sends the chosen player names. The click handlers and both requests share c_chk, vc_chk,
 * user_vote and the view arrays, which initialize must fill before any listener is attached.
 */
package info.androidhive.playing11_team11app.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import info.androidhive.playing11_team11app.Cricket_Main;
import info.androidhive.playing11_team11app.R;
import info.androidhive.playing11_team11app.Show_Links;
import info.androidhive.playing11_team11app.app.MyApplication;
import info.androidhive.playing11_team11app.choose_menu;
import info.androidhive.playing11_team11app.safe_main;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class vote_detail extends Activity {
    TextView id,team1,team2 ;
    ImageView icon1,icon2 ,back;
    String f_name1,f_name2;
    ImageButton home,preview,match,links,chat;
    Button vote_btn;
    private String TAG = vote_detail.class.getSimpleName();
    AdView mAdView ;
    /**
     * Parallel arrays: index i in c, vc, ctv, vctv and player all belong to the same row. The
     * fixed size 22 must match the loop bounds in onCreate and the 22 ids mapped in initialize.
     */
    RadioButton c[]=new RadioButton[22] ;
    RadioButton vc[]=new RadioButton[22] ;
    TextView ctv[]=new TextView[22] ;
    TextView vctv[]=new TextView[22] ;
    TextView player[]=new TextView[22] ;
    /**
     * c_chk and vc_chk hold the selected row index, with -1 meaning nothing is chosen yet.
     * user_vote starts at 0 and is overwritten from the fetch response; any nonzero value makes
     * the vote button refuse to submit.
     */
    int c_chk =-1,vc_chk=-1,user_vote=0   ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vote_detail);

        // The banner ad request is sent once per creation and is independent of the voting flow.
        mAdView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        home = (ImageButton)findViewById(R.id.gym);
        preview = (ImageButton)findViewById(R.id.fork);
        match = (ImageButton)findViewById(R.id.add) ;
        links = (ImageButton)findViewById(R.id.supermarket);
        chat = (ImageButton)findViewById(R.id.key);
        vote_btn=(Button)findViewById( R.id.vote_btn);
        // map Radio button and text view ids
        initialize();

        id=(TextView)findViewById(R.id.id) ;
        team1=(TextView)findViewById(R.id.tem1) ;
        team2=(TextView)findViewById(R.id.tem2) ;
        icon1=(ImageView)findViewById(R.id.log1) ;
        icon2=(ImageView)findViewById(R.id.log2) ;
        back=(ImageView)findViewById(R.id.back_btn) ;


        // The id TextView also works as storage, because both requests read the match id back from
        // its text rather than from the intent.
        id.setText(getIntent().getStringExtra("id"));
        team1.setText(getIntent().getStringExtra("t1"));
        team2.setText(getIntent().getStringExtra("t2"));
        // f_name1 and f_name2 are only used as the team1/team2 POST params, where they are
        // trimmed, so they must be present in the intent.
        f_name1=getIntent().getStringExtra("f1");
        f_name2=getIntent().getStringExtra("f2");
        // The logo URL is the upload folder with the file name from extra "i1" appended, e.g.
        // extra "a.png" gives .../upload_images/a.png.
        String i1 = "http://cricket-app.example/app/Cricket_APP/upload_images/" + getIntent().getStringExtra("i1");
        // FIT_XY stretches the logo to fill the view, ignoring its aspect ratio.
        icon1.setScaleType(ImageView.ScaleType.FIT_XY);
        Picasso.with(this).load(i1).into(icon1);

        String i2 = "http://cricket-app.example/app/Cricket_APP/upload_images/" + getIntent().getStringExtra("i2");
        icon2.setScaleType(ImageView.ScaleType.FIT_XY);
        Picasso.with(this).load(i2).into(icon2);




        // Home, preview, match and links all call finish() after starting the next screen, so this
        // one is removed from the back stack.
        home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // home class
                Intent intent = new Intent(vote_detail.this, choose_menu.class);
                startActivity(intent);
                finish();
            }

        });
        preview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // cricket main
                Intent intent = new Intent(vote_detail.this, Cricket_Main.class);
                startActivity(intent);
                finish();
            }

        });
        match.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // match
                Intent i = new Intent(vote_detail.this,safe_main.class) ;
                startActivity(i);
                finish();
            }
        });
        links.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // links
                Intent i = new Intent(vote_detail.this,Show_Links.class) ;
                // Show_Links receives flg "c"; how it uses that value is decided on its side.
                i.putExtra("flg","c") ;
                startActivity(i);
                finish();
            }
        });
        // Unlike the other buttons, this handler does not call finish(), so going back from the
        // vote list returns to this screen.
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // vote list
                Intent intent = new Intent(vote_detail.this, vote_activity.class);
                startActivity(intent);
            }

        });
        // The on-screen back icon returns to the vote list and closes this screen, whereas the
        // hardware back key opens the exit dialog in onBackPressed.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back button
                Intent intent = new Intent(vote_detail.this, vote_activity.class);
                startActivity(intent);
                finish();
            }

        });



        // Each captain button clears all 22 captain buttons and then checks the clicked one, so at
        // most one captain is ever checked whatever the layout grouping. position is a final copy
        // of i because the anonymous listener cannot capture the changing loop variable. Tapping
        // the fifth row sets c_chk to 4.
        for(int i = 0; i<22;++i) {
            final int position=i;
            c[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for(int j = 0; j<22; j++)
                    {
                        c[j].setChecked(false);
                    }
                    c[position].setChecked(true);
                    c_chk=position;
                }
            });
        }

        // The vice-captain column works the same way but independently of the captain column. The
        // same row can therefore be checked in both, and the vote button rejects that case.
        for(int i = 0; i<22;++i) {
            final int position=i;
            vc[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for(int j = 0; j<22; j++)
                    {
                        vc[j].setChecked(false);
                    }
                    vc[position].setChecked(true);
                    vc_chk=position;
                }
            });
        }

        // fetch data from server for captan ,vice captan; no vote until it is in
        vote_btn.setEnabled(false);
        // The request is asynchronous; onCreate returns before it completes, and the button stays
        // disabled unless the success branch enables it.
        fetch_player_votes();

        vote_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // A vote is sent only when the server reported no earlier vote and both choices are
              // set and different. For example, c_chk=3 with vc_chk=3, or c_chk=-1, shows the
              // toast instead of calling vote_entry.
              if (user_vote==0)
              {
                  if (c_chk<0 || vc_chk<0 || c_chk==vc_chk)
                      Toast.makeText(vote_detail.this, "Select a Captain and a different Vice Captain!", Toast.LENGTH_SHORT).show();
                  else
                      vote_entry();
              }
              else
              {
                  Toast.makeText(vote_detail.this, "You have already Give your Vote!", Toast.LENGTH_SHORT).show();
              }

            }
        });


    }

    /**
     * initialize must run before the listener loops in onCreate, which dereference c[i] and vc[i].
     * Row n of the layout (p{n}, c{n}, vc{n}, ctv{n}, vctv{n}) maps to index n-1.
     */
    private void initialize() {
        // map id s for players
        player[0]= (TextView)findViewById( R.id.p1) ;
        player[1]= (TextView)findViewById( R.id.p2) ;
        player[2]= (TextView)findViewById( R.id.p3) ;
        player[3]= (TextView)findViewById( R.id.p4) ;
        player[4]= (TextView)findViewById( R.id.p5) ;
        player[5]= (TextView)findViewById( R.id.p6) ;
        player[6]= (TextView)findViewById( R.id.p7) ;
        player[7]= (TextView)findViewById( R.id.p8) ;
        player[8]= (TextView)findViewById( R.id.p9) ;
        player[9]= (TextView)findViewById( R.id.p10) ;
        player[10]= (TextView)findViewById( R.id.p11) ;
        player[11]= (TextView)findViewById( R.id.p12) ;
        player[12]= (TextView)findViewById( R.id.p13) ;
        player[13]= (TextView)findViewById( R.id.p14) ;
        player[14]= (TextView)findViewById( R.id.p15) ;
        player[15]= (TextView)findViewById( R.id.p16) ;
        player[16]= (TextView)findViewById( R.id.p17) ;
        player[17]= (TextView)findViewById( R.id.p18) ;
        player[18]= (TextView)findViewById( R.id.p19) ;
        player[19]= (TextView)findViewById( R.id.p20) ;
        player[20]= (TextView)findViewById( R.id.p21) ;
        player[21]= (TextView)findViewById( R.id.p22) ;

        // map ids for rb
        c[0]=(RadioButton)findViewById(R.id.c1) ;
        c[1]=(RadioButton)findViewById(R.id.c2) ;
        c[2]=(RadioButton)findViewById(R.id.c3) ;
        c[3]=(RadioButton)findViewById(R.id.c4) ;
        c[4]=(RadioButton)findViewById(R.id.c5) ;
        c[5]=(RadioButton)findViewById(R.id.c6) ;
        c[6]=(RadioButton)findViewById(R.id.c7) ;
        c[7]=(RadioButton)findViewById(R.id.c8) ;
        c[8]=(RadioButton)findViewById(R.id.c9) ;
        c[9]=(RadioButton)findViewById(R.id.c10) ;
        c[10]=(RadioButton)findViewById(R.id.c11) ;
        c[11]=(RadioButton)findViewById(R.id.c12) ;
        c[12]=(RadioButton)findViewById(R.id.c13) ;
        c[13]=(RadioButton)findViewById(R.id.c14) ;
        c[14]=(RadioButton)findViewById(R.id.c15) ;
        c[15]=(RadioButton)findViewById(R.id.c16) ;
        c[16]=(RadioButton)findViewById(R.id.c17) ;
        c[17]=(RadioButton)findViewById(R.id.c18) ;
        c[18]=(RadioButton)findViewById(R.id.c19) ;
        c[19]=(RadioButton)findViewById(R.id.c20) ;
        c[20]=(RadioButton)findViewById(R.id.c21) ;
        c[21]=(RadioButton)findViewById(R.id.c22) ;

        // Vice-captain buttons vc1 to vc22 go to vc[0] to vc[21].
        vc[0]=(RadioButton)findViewById(R.id.vc1) ;
        vc[1]=(RadioButton)findViewById(R.id.vc2) ;
        vc[2]=(RadioButton)findViewById(R.id.vc3) ;
        vc[3]=(RadioButton)findViewById(R.id.vc4) ;
        vc[4]=(RadioButton)findViewById(R.id.vc5) ;
        vc[5]=(RadioButton)findViewById(R.id.vc6) ;
        vc[6]=(RadioButton)findViewById(R.id.vc7) ;
        vc[7]=(RadioButton)findViewById(R.id.vc8) ;
        vc[8]=(RadioButton)findViewById(R.id.vc9) ;
        vc[9]=(RadioButton)findViewById(R.id.vc10) ;
        vc[10]=(RadioButton)findViewById(R.id.vc11) ;
        vc[11]=(RadioButton)findViewById(R.id.vc12) ;
        vc[12]=(RadioButton)findViewById(R.id.vc13) ;
        vc[13]=(RadioButton)findViewById(R.id.vc14) ;
        vc[14]=(RadioButton)findViewById(R.id.vc15) ;
        vc[15]=(RadioButton)findViewById(R.id.vc16) ;
        vc[16]=(RadioButton)findViewById(R.id.vc17) ;
        vc[17]=(RadioButton)findViewById(R.id.vc18) ;
        vc[18]=(RadioButton)findViewById(R.id.vc19) ;
        vc[19]=(RadioButton)findViewById(R.id.vc20) ;
        vc[20]=(RadioButton)findViewById(R.id.vc21) ;
        vc[21]=(RadioButton)findViewById(R.id.vc22) ;

        // map ids for captan
        ctv[0]= (TextView)findViewById( R.id.ctv1) ;
        ctv[1]= (TextView)findViewById( R.id.ctv2) ;
        ctv[2]= (TextView)findViewById( R.id.ctv3) ;
        ctv[3]= (TextView)findViewById( R.id.ctv4) ;
        ctv[4]= (TextView)findViewById( R.id.ctv5) ;
        ctv[5]= (TextView)findViewById( R.id.ctv6) ;
        ctv[6]= (TextView)findViewById( R.id.ctv7) ;
        ctv[7]= (TextView)findViewById( R.id.ctv8) ;
        ctv[8]= (TextView)findViewById( R.id.ctv9) ;
        ctv[9]= (TextView)findViewById( R.id.ctv10) ;
        ctv[10]= (TextView)findViewById( R.id.ctv11) ;
        ctv[11]= (TextView)findViewById( R.id.ctv12) ;
        ctv[12]= (TextView)findViewById( R.id.ctv13) ;
        ctv[13]= (TextView)findViewById( R.id.ctv14) ;
        ctv[14]= (TextView)findViewById( R.id.ctv15) ;
        ctv[15]= (TextView)findViewById( R.id.ctv16) ;
        ctv[16]= (TextView)findViewById( R.id.ctv17) ;
        ctv[17]= (TextView)findViewById( R.id.ctv18) ;
        ctv[18]= (TextView)findViewById( R.id.ctv19) ;
        ctv[19]= (TextView)findViewById( R.id.ctv20) ;
        ctv[20]= (TextView)findViewById( R.id.ctv21) ;
        ctv[21]= (TextView)findViewById( R.id.ctv22) ;

        // map ids for vice captan
        vctv[0]= (TextView)findViewById( R.id.vctv1) ;
        vctv[1]= (TextView)findViewById( R.id.vctv2) ;
        vctv[2]= (TextView)findViewById( R.id.vctv3) ;
        vctv[3]= (TextView)findViewById( R.id.vctv4) ;
        vctv[4]= (TextView)findViewById( R.id.vctv5) ;
        vctv[5]= (TextView)findViewById( R.id.vctv6) ;
        vctv[6]= (TextView)findViewById( R.id.vctv7) ;
        vctv[7]= (TextView)findViewById( R.id.vctv8) ;
        vctv[8]= (TextView)findViewById( R.id.vctv9) ;
        vctv[9]= (TextView)findViewById( R.id.vctv10) ;
        vctv[10]= (TextView)findViewById( R.id.vctv11) ;
        vctv[11]= (TextView)findViewById( R.id.vctv12) ;
        vctv[12]= (TextView)findViewById( R.id.vctv13) ;
        vctv[13]= (TextView)findViewById( R.id.vctv14) ;
        vctv[14]= (TextView)findViewById( R.id.vctv15) ;
        vctv[15]= (TextView)findViewById( R.id.vctv16) ;
        vctv[16]= (TextView)findViewById( R.id.vctv17) ;
        vctv[17]= (TextView)findViewById( R.id.vctv18) ;
        vctv[18]= (TextView)findViewById( R.id.vctv19) ;
        vctv[19]= (TextView)findViewById( R.id.vctv20) ;
        vctv[20]= (TextView)findViewById( R.id.vctv21) ;
        vctv[21]= (TextView)findViewById( R.id.vctv22) ;
    }
    /**
     * Hardware back asks for confirmation. "No" only dismisses the dialog, while "Yes" closes the
     * app rather than returning to the previous screen.
     */
    @Override
    public void onBackPressed() {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle("Really Exit?")
                .setMessage("Are you sure you want to exit?")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    // The annotation only silences the lint check for finishAffinity, which needs
                    // API 16; it adds no runtime version check.
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(DialogInterface arg0, int arg1) {
                        // finishAffinity closes this activity and those below it in the same task,
                        // and System.exit then ends the process.
                        finishAffinity();
                        System.exit(0);
                    }
                }).create().show();

    }



    /**
     * Posts the match id, both team names and the user's email, and on success fills the rows and
     * decides whether voting is allowed.
     */
    private void fetch_player_votes() {
        // The id text and the email are read now on the UI thread and captured as finals, because
        // Volley calls getParams later when it sends the request.
        final String idd = id.getText().toString();
        final String user = MyApplication.getInstance().getPrefManager().getUser().getEmail();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "http://cricket-app.example/app/Cricket_APP/app_player_vote.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "response: " + response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws JSONException if "error" is missing or not a boolean,
                    // which lands in the catch below with the button still disabled.
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {
                        // The server's user_vote value is what later blocks a second vote; the
                        // client never changes it on its own.
                        user_vote=jObj.getInt("user_vote") ;


                        JSONArray player_array = jObj.getJSONArray("data");

                        // fill player names and their captan / vice captan votes
                       int count = Math.min(player_array.length(), player.length);
                       for (int i=0;i<count;i++){
                           JSONObject player_obj=(JSONObject)player_array.get(i);
                           // A row missing player_name, captan or v_captan throws JSONException
                           // partway through the loop, so earlier rows stay filled but the button
                           // is never enabled.
                           player[i].setText(player_obj.getString("player_name"));
                           ctv[i].setText(player_obj.getString("captan"));
                           vctv[i].setText(player_obj.getString("v_captan"));


                       }
                       // This is the only place the vote button gets enabled, so voting requires
                       // one fully parsed successful response.
                       vote_btn.setEnabled(true);
                    } else {
                        // When the server returns error true, user_vote keeps its default and the
                        // button stays disabled, so no vote can be sent.
                        Toast.makeText(vote_detail.this,
                                "No data Found!" , Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    Log.e(TAG, "json parsing error: " + e.getMessage());
                    Toast.makeText(getApplicationContext(),
                            "Json parse error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when no HTTP response arrived, such as on a timeout. In
                // that case the log shows "null", and otherwise it shows the response object
                // rather than a bare status code.
                NetworkResponse networkResponse = error.networkResponse;
                Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                Toast.makeText(getApplicationContext(),
                        "Volley error: " + error.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to vote url
                Map<String, String> params = new HashMap<String, String>();
                params.put("id",idd);
                // Team names are trimmed before sending, so surrounding spaces in the intent
                // extras do not reach the server.
                params.put("team1", f_name1.trim());
                params.put("team2",f_name2.trim()) ;
                params.put("user",user) ;
                Log.e(TAG, "params: " + params.toString());
                return params;
            }

        };

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Called only from the vote button after the checks, so c_chk and vc_chk are valid, distinct
     * indexes into player.
     */
    private void vote_entry() {

        final String idd = id.getText().toString();
        // The selected player's displayed name is sent, not the row index, so the server
        // identifies players by the text the fetch wrote into player[].
        final String captain=player[c_chk].getText().toString() ;
        final String vice_captain=player[vc_chk].getText().toString() ;
        // This is the same user email that the fetch sent, read again at vote time.
        final String user = MyApplication.getInstance().getPrefManager().getUser().getEmail();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "http://cricket-app.example/app/Cricket_APP/app_player_vote_entry.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "response: " + response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {
                        // vote saved, go back to the vote list
                        Intent intent = new Intent(vote_detail.this, vote_activity.class);
                        // On success the user is taken back to the vote list and this screen is
                        // finished. Returning later recreates it and fetches user_vote again from
                        // the server.
                        startActivity(intent);
                        finish();
                        Toast.makeText(vote_detail.this,
                                "Done!" , Toast.LENGTH_SHORT).show();
                    } else {
                        // On a server error the screen stays open with the selections intact, so
                        // the user can press vote again.
                        Toast.makeText(vote_detail.this,
                                "No data Found!" , Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    Log.e(TAG, "json parsing error: " + e.getMessage());
                    Toast.makeText(getApplicationContext(),
                            "Json parse error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                Toast.makeText(getApplicationContext(),
                        "Volley error: " + error.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to vote entry url
                Map<String, String> params = new HashMap<String, String>();
                // Posts the match id, the captain and vice-captain names, and the user email; the
                // same four values are also written to the log.
                params.put("id",idd);
                params.put("captan", captain);
                params.put("v_captan",vice_captain) ;
                params.put("user",user) ;
                Log.e(TAG, "params: " + params.toString());
                return params;
            }

        };

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

}
