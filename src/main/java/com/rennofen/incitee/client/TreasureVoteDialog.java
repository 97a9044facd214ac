/*
 * Lets the user rate and comment on one treasure, then submits the vote in the background and
 * finishes. Callers pass input through the static fields: treasure is required, and votingSummary
 * optionally pre-fills a previous score and comment. The Comment button unlocks once a previous
 * score exists or the rating bar is touched. comment() builds a Vote and runs VoteTreasureOp on
 * CommentExecutor. onPostExecute sets RESULT_OK only when the operation returned true, and
 * finishes.
 */
package com.rennofen.incitee.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import com.actionbarsherlock.app.SherlockActivity;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.security.service.SecurityService;
import com.rennofen.incitee.client.security.service.SecurityServiceImpl;
import com.rennofen.incitee.client.votes.operation.VoteTreasureOp;
import com.rennofen.tastyclient.security.UserData;
import com.rennofen.tastyclient.test.model.Treasure;
import com.rennofen.tastyclient.test.model.Vote;
import com.rennofen.tastyclient.test.model.VotingSummary;

public class TreasureVoteDialog extends SherlockActivity {
	
	private Typeface regularTypeface;
	private Typeface boldTypeface;
	private SecurityService securityService;
	private RatingBar userRating;
	private EditText userComment;
	private Button doComment;
	private Button doCancel;
	private ProgressBar commentProgress;
	
	/**
	 * Static hand-off from the launching screen; both values persist between launches until
	 * reassigned.
	 */
	public static VotingSummary votingSummary;
	public static Treasure treasure;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.votedialog);
		setTitle(getString(R.string.comment));
		// Gets the fonts to use
	    this.regularTypeface = Typeface.createFromAsset(getAssets(),"fonts/RobotoCondensed-Regular.ttf");
	    this.boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
	    // Get the securityService
	    this.securityService = new SecurityServiceImpl(this);
	    
	    // Configura los controles
	    this.userRating = (RatingBar) findViewById(R.id.commentRating);
	    this.commentProgress = (ProgressBar) findViewById(R.id.commentProgress);
	    this.userComment = (EditText) findViewById(R.id.commentText);
	    this.userComment.setTypeface(this.regularTypeface);
	    this.doComment = (Button) findViewById(R.id.commentComment);
	    this.doComment.setTypeface(this.regularTypeface);
	    // Starts disabled so a vote cannot be sent before a rating exists; a stored score above
	    // zero or any touch on the bar enables it.
	    this.doComment.setEnabled(false);
	    this.doCancel = (Button) findViewById(R.id.commentCancel);
	    this.doCancel.setTypeface(this.regularTypeface);
	    
	    this.commentProgress.setVisibility(View.GONE);
	    
	    if (votingSummary != null) {
	    	
	    	int rating = votingSummary.getUserScore();
	    	// A stored score of zero or less is treated as no previous vote, leaving the bar empty
	    	// and the button disabled.
	    	if (rating > 0) {
	    		
	    		this.userRating.setRating(rating);
	    		this.doComment.setEnabled(true);
	    		
	    	}
	    	
	    	String comment = votingSummary.getUserComment();
	    	if (comment != null) {
	    		
	    		this.userComment.setText(comment);
	    		
	    	}
	    	
	    }
	    
	    prepareListeners();
		
	}
	
	private void prepareListeners() {
		
		if (this.userRating != null) {
			
			this.userRating.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					doComment.setEnabled(true);
					// Returning false lets the RatingBar still process the touch and update its
					// rating.
					return false;
				}
				
			});
			
		}
		
		if (this.doComment != null) {
			
			this.doComment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					comment();
					
				}
				
			});
			
		}
		
		if (this.doCancel != null) {
			
			this.doCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					cancel();
					
				}
				
			});
			
		}
		
	}
	
	private void comment() {
		
		if (TreasureVoteDialog.treasure != null) {
			
			try {
			
				// Every input is locked while the vote is sent, preventing double submission; none
				// are re-enabled because onPostExecute finishes the activity.
				this.userRating.setEnabled(false);
				this.userComment.setEnabled(false);
				this.doComment.setEnabled(false);
				this.doCancel.setEnabled(false);
				
				UserData user = this.securityService.retrieveLocalUser();
				
				Vote vote = new Vote();
				vote.setTreasureId(TreasureVoteDialog.treasure.getId());
				// The local user's id is parsed as an int; a null user or non-numeric id throws
				// into the catch below, which finishes with RESULT_CANCELED.
				vote.setUserId(Integer.parseInt(user.getId()));
				// The cast truncates fractional ratings, e.g. 3.5 stars is sent as 3.
				vote.setScore((int) this.userRating.getRating());
				vote.setComment(this.userComment.getText().toString());
				
				Operation<Vote, Boolean> commentOperation = new VoteTreasureOp(this);
				commentOperation.setInput(vote);
				
				// The constructor ignores its argument; progress is shown by the inline
				// commentProgress bar in onPreExecute instead.
				CommentExecutor commentExecutor = new CommentExecutor(null);
				commentExecutor.execute(commentOperation);
				
			} catch (Exception e) {
				
				Intent resultIntent = new Intent();
			    setResult(Activity.RESULT_CANCELED, resultIntent);
			    finish();
				
			}
			
		} else {
			
			Intent resultIntent = new Intent();
		    setResult(Activity.RESULT_CANCELED, resultIntent);
		    finish();
			
		}
		
	}
	
	/**
	 * No result is set here, so the caller receives the activity default of RESULT_CANCELED with
	 * no data intent.
	 */
	private void cancel() {
		
		finish();
		
	}
	
	/**
	 * Inner class, so its callbacks reach the activity's progress bar and its setResult and finish
	 * methods.
	 */
	public class CommentExecutor extends AsyncTask<Operation<Vote, Boolean>, Integer, Boolean> {
		
		public CommentExecutor(ProgressDialog progressDialog) {
			
		}
		
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			commentProgress.setVisibility(View.VISIBLE);
			
		}

		@Override
		protected Boolean doInBackground(Operation<Vote, Boolean>... backends) {
			
			// Stays false when no operation is passed or execute throws, so any failure ends in
			// RESULT_CANCELED.
			Boolean output = false;
			
			// Only the first operation passed to execute is run; any others are ignored.
			if (backends[0] != null) {
				
				Operation<Vote, Boolean> backend = backends[0];
				
				if (backend != null) {
					
					try {
						
						output = backend.execute();

					} catch (Exception e) {

						Log.e("CommentExecutor.doInBackground", "Error " + e.getMessage());

					}
					
				}
				
			}
			
			return output;
			
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			Intent resultIntent = new Intent();
		    // Only a saved vote is reported as done; a failed one comes back cancelled.
		    setResult(Boolean.TRUE.equals(result) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, resultIntent);
		    // The progress bar is hidden before finishing, on the UI thread where onPostExecute
		    // runs.
		    commentProgress.setVisibility(View.GONE);
		    finish();
					
		}
		
	}

}
