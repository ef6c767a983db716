/*
 * Lists the six gallery titles and, on a tap, starts the gallery activity at the tapped position.
 * onCreate turns the title resources into strings for an ArrayAdapter and registers this activity
 * as the list's click listener, so onItemClick receives the row's position.
 */
package landator.master.bedroom.decor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The start screen: lists the galleries and opens the one tapped.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
	/**
	 * GALLERIES and TITLES are parallel: row i shows TITLES[i] and opens GALLERIES[i], so both
	 * need the same order and length.
	 */
	private static final Class[] GALLERIES = {Gallery84274.class, Gallery84275.class, Gallery84276.class,
			Gallery84277.class, Gallery84278.class, Gallery84279.class};
	private static final int[] TITLES = {R.string.Gallery84274_activity_title, R.string.Gallery84275_activity_title,
			R.string.Gallery84276_activity_title, R.string.Gallery84277_activity_title,
			R.string.Gallery84278_activity_title, R.string.Gallery84279_activity_title};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		String[] titles = new String[TITLES.length];
		for (int i = 0; i < TITLES.length; i++) {
			titles[i] = getString(TITLES[i]);
		}
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes GALLERIES directly and is never range checked.
		ActivityLauncher.launch(this, new Intent(this, GALLERIES[position]));
	}
}
