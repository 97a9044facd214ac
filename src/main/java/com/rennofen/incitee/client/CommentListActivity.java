package com.rennofen.incitee.client;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.rennofen.incitee.client.votes.service.VoteService;
import com.rennofen.incitee.client.votes.service.VoteServiceImpl;
import com.rennofen.tastyclient.test.model.Vote;

import java.util.List;

public class CommentListActivity extends SherlockListActivity {

	public static List<Vote> voteList;
	
	private CommentsListAdapter adapter = null;
	
	private VoteService voteService = null;
	
	private Typeface regularTypeface;
	
	private Typeface boldTypeface;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		Log.d("CommentListActivity.onCreate", "init");
		try
		{
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.commentlist);
			setTitle(getString(R.string.comments));
			
			regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf"); 
			boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
			
			if(voteList!=null){
				voteService = new VoteServiceImpl(this);
				
				adapter = new CommentsListAdapter(this, R.layout.commentlistrow, voteList, regularTypeface, boldTypeface);
				setListAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
		catch (Exception e)
		{
			Log.e("CommentListActivity.onCreate", "Error: " + e.getMessage());
		}
		Log.d("CommentListActivity.onCreate", "end");
	}
	
	private class CommentsListAdapter extends ArrayAdapter<Vote>
	{

		private final List<Vote> items;
		
		private final Typeface regularTypeface;
		
		private final Typeface boldTypeface;

		public CommentsListAdapter(Context context, int viewResourceId, List<Vote> items, Typeface regularTypeface, Typeface boldTypeface)
		{
			super(context, viewResourceId, items);
			this.items = items;
			this.regularTypeface = regularTypeface;
			this.boldTypeface = boldTypeface;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			Log.d("CommentsActivity.CommentsListAdapter.getView", "init");
			View v = convertView;
			try
			{
				if (v == null) 
				{
					LayoutInflater vi = (LayoutInflater) CommentListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.commentlistrow, null);
				}

				if (items != null) 
				{
					Vote vote = items.get(position);
					if (vote != null)
					{
						RatingBar commentRating = (RatingBar) v.findViewById(R.id.commentListRating);
						commentRating.setFocusable(false);
						commentRating.setFocusableInTouchMode(false);
						// Consume touches so the rating stays read-only
						commentRating.setOnTouchListener(new View.OnTouchListener(){
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								return true;
							}
						});
						commentRating.setVisibility(View.GONE);
						
						TextView commentText = (TextView) v.findViewById(R.id.commentListText);
						commentText.setTypeface(regularTypeface);
						commentText.setVisibility(View.GONE);
						if(vote.getComment() != null && !"".equalsIgnoreCase(vote.getComment())){
							commentText.setText(vote.getComment());
							commentText.setVisibility(View.VISIBLE);
						}
						
						TextView commentUser = (TextView) v.findViewById(R.id.commentListUser);
						commentUser.setTypeface(regularTypeface);
						commentUser.setVisibility(View.GONE);
						if(vote.getUserId()!= null){
							commentUser.setText(getString(R.string.commentListUser) + vote.getUserId());
							commentUser.setVisibility(View.VISIBLE);
						}
						
						if(vote.getScore()>0){
							commentRating.setRating(vote.getScore());
							commentRating.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			catch(Exception e)
			{
				Log.e("CommentsActivity.CommentsListAdapter.getView", "Error: " + e.getStackTrace());
			}
			Log.d("CommentsActivity.CommentsListAdapter.getView", "end");
			return v;
		}
	}
}
