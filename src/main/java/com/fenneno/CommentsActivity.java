/*
 * Form that saves a comment for AppCache.selectedProspect, first through
 * GoggagaActivity.db.saveComments under the prospect's id and then by posting it with
 * FennenoServer. A toast follows and the activity closes.
 */
package com.fenneno;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.fenneno.util.AppCache;
import com.fenneno.util.FennenoServer;

public class CommentsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.comments);

		ViewGroup vgg = (ViewGroup) getWindow().getDecorView().findViewById(
				android.R.id.content);

		MyFontHandler.setTextSizeForViewGroup(vgg);
	}

	/**
	 * The text is read from the field twice, and both calls run in order on the calling thread
	 * before the toast appears.
	 */
	public void saveBtnHandler(View v) {
		EditText comments = (EditText) findViewById(R.id.commentsET);
		GoggagaActivity.db.open();
		GoggagaActivity.db.saveComments(comments.getText().toString(),
				AppCache.selectedProspect.getProspectId());

		GoggagaActivity.db.close();
		FennenoServer server = new FennenoServer();
		server.postProspectComment(comments.getText().toString(),
				AppCache.selectedProspect);
		Toast.makeText(this, "Comments Saved!", Toast.LENGTH_SHORT).show();

		finish();

	}
}
