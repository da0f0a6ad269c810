/*
 * Robolectric tests for the comments screen, reached from a feed cell or from the detail page,
 * reusing DetailTest's helpers to open screens and read views. Posting goes through a
 * CustomAutoCompleteTextView whose @ and # tokens open a suggestion popup. tap invokes a link span
 * directly and pickSuggestion picks from the popup. Results are checked on screen and through the
 * server's getcomments api. The tall screen qualifier lets the feed lay out the more than 12 cells
 * that DetailTest.feed waits for.
 */
package com.mivafen.app.gimmegimme;

import static com.mivafen.app.gimmegimme.DetailTest.feed;
import static com.mivafen.app.gimmegimme.DetailTest.get;
import static com.mivafen.app.gimmegimme.DetailTest.openDetail;
import static com.mivafen.app.gimmegimme.DetailTest.page;
import static com.mivafen.app.gimmegimme.DetailTest.start;
import static com.mivafen.app.gimmegimme.DetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.mivafen.app.adapters.CustomAutoCompleteTextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Comments from the feed and the detail: loading, posting, @/# suggestions, links to profile and hashtag. */
@Config(qualifiers = "w400dp-h2400dp")
public class CommentsTest extends AppTestBase {

	@Before
	public void freshFeed() {
		// The feed items are static, so each test starts with an empty feed that loads afresh.
		DetailTest.resetFeed();
	}

	/** Taps the link `word` in a comment. */
	static void tap(TextView t, String word) {
		// indexOf finds the first occurrence, so the word must appear only once before its link.
		int at = t.getText().toString().indexOf(word);
		((Spanned) t.getText()).getSpans(at, at + 1, ClickableSpan.class)[0].onClick(t);
	}

	/** Waits for the suggestion list, taps its first row and returns the comment box text. */
	static String pickSuggestion(CustomAutoCompleteTextView box, String key, String expected) {
		// Waits for exactly one suggestion row, so the typed prefix must narrow the list to one.
		// Rows are maps keyed by username or hashdata.
		waitUntil(() -> box.isPopupShowing() && box.getAdapter().getCount() == 1
				&& expected.equals(((Map<?, ?>) box.getAdapter().getItem(0)).get(key)));
		ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
		// Choosing the row replaces the partial token with the full tag plus a trailing space, as
		// the asserts show.
		popup.performItemClick(0);
		return box.getText().toString();
	}

	@Test
	public void feedCommentsLoadAndLinksOpenProfileAndHashtag() {
		FragmentChangeActivity host = startHost();
		// position 11: Red Summer Dress, with two seeded comments
		feed(host).getChildAt(11).findViewById(R.id.single_item_bottom_comments).performClick();
		CommentsActivity c = start(host, CommentsActivity.class);
		ListView list = (ListView) c.findViewById(R.id.comments_list);
		waitUntil(() -> list.getChildCount() == 2);
		// With no user signed in, the comment input bar is hidden.
		assertEquals(View.GONE, c.findViewById(R.id.bottom).getVisibility());
		assertEquals("bob", text(list.getChildAt(0), R.id.title));
		TextView first = (TextView) list.getChildAt(0).findViewById(R.id.artist);
		assertEquals("Love this colour @alice #summer", first.getText().toString());

		// Links are spans in the comment text: @name opens that profile and #tag opens the hashtag
		// listing.
		tap(first, "@alice");
		OtherProfileActivity profile = start(c, OtherProfileActivity.class);
		waitUntil(() -> texts(profile).contains("Alice Archer"));
		assertTrue(texts(profile).contains("@alice"));

		tap(first, "#summer");
		HashtagDetail h = start(c, HashtagDetail.class);
		ListView tagged = (ListView) h.findViewById(R.id.comments_list);
		waitUntil(() -> tagged.getChildCount() == 2);
		assertEquals("#summer", text(h.getWindow().getDecorView(), R.id.title));
		assertEquals("carol", text(tagged.getChildAt(0), R.id.title));
		assertEquals("Perfect for the beach #summer #vacation", text(tagged.getChildAt(0), R.id.artist));
		// Each hashtag row also names its item, in quotes.
		assertEquals("\"Red Summer Dress\"", text(tagged.getChildAt(1), R.id.itemTitle));
	}

	@Test
	public void detailCommentWithSuggestionsPostsAndCountsBack() throws Exception {
		FragmentChangeActivity host = startHost();
		signIn(host, "2");
		DetailActivity d = openDetail(host, 0);
		page(d).findViewById(R.id.detail_comment).performClick();
		CommentsActivity c = start(d, CommentsActivity.class);
		settle();
		// A second comments screen opens before posting; the first screen's post must still land
		// on its own item, 12.
		feed(host).getChildAt(11).findViewById(R.id.single_item_bottom_comments).performClick();
		start(host, CommentsActivity.class); // another item's comments open meanwhile
		settle();
		CustomAutoCompleteTextView box = (CustomAutoCompleteTextView) c.findViewById(R.id.commentEdit);
		View send = c.findViewById(R.id.sendLayout);

		// setText followed by append acts like typing, so the watcher sees an @ followed by a
		// prefix.
		box.setText("Nice @");
		box.append("al");
		assertEquals("Nice @alice ", pickSuggestion(box, "username", "@alice"));
		box.append("#");
		box.append("su");
		assertEquals("Nice @alice #summer ", pickSuggestion(box, "hashdata", "#summer"));
		send.performClick();
		ListView list = (ListView) c.findViewById(R.id.comments_list);
		waitUntil(() -> list.getChildCount() == 1);
		assertEquals("Nice @alice #summer", text(list.getChildAt(0), R.id.artist));
		// The server stores the new comment under user 2's username.
		assertEquals("bob", get("getcomments?itemId=12").getJSONArray("result").getJSONObject(0).getString("username"));

		// The home button restarts DetailActivity, whose counts now include the new comment.
		c.findViewById(R.id.home).performClick();
		DetailActivity back = start(c, DetailActivity.class);
		settle();
		assertEquals("0 likes, 1 comments", text(page(back), R.id.detail_counts));
	}

	@Test
	public void emptyOrUnansweredCommentIsNotPosted() throws Exception {
		FragmentChangeActivity host = startHost();
		signIn(host, "2");
		feed(host).getChildAt(0).findViewById(R.id.single_item_bottom_comments).performClick();
		CommentsActivity c = start(host, CommentsActivity.class);
		settle();
		CustomAutoCompleteTextView box = (CustomAutoCompleteTextView) c.findViewById(R.id.commentEdit);
		// A comment of spaces only counts as empty: the box shows an error, nothing is sent, and
		// send stays enabled.
		box.setText("   ");
		c.findViewById(R.id.sendLayout).performClick();
		settle();
		assertEquals("Please Give some comments", box.getError().toString());
		assertEquals(0, get("getcomments?itemId=12").getJSONArray("result").length());
		assertTrue(c.findViewById(R.id.sendLayout).isEnabled());

		// While this api drops requests, a post fails with a toast. The send button comes back and
		// the typed text stays in an editable box.
		failing("comments");
		box.setText("Hello");
		c.findViewById(R.id.sendLayout).performClick();
		waitUntil(() -> "Failed-Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, c.findViewById(R.id.sendprogress).getVisibility());
		assertEquals(View.VISIBLE, c.findViewById(R.id.send).getVisibility());
		assertEquals("Hello", box.getText().toString());
		assertTrue(box.isClickable() && box.isFocusable());
		assertTrue(c.findViewById(R.id.sendLayout).isEnabled());
	}
}
