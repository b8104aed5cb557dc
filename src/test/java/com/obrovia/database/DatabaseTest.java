/*
 * Checks the two SQLite helpers the app reads at start, both got through getInstance on the test
 * application. DatabaseStorageHelper keeps the issue list, the news and the store settings, each
 * replaced wholesale on every add. IssuesStorageHelper keeps download state keyed by issue and
 * lays it over fresh Issue objects passed to getDownload.
 */
package com.obrovia.database;

import static org.junit.Assert.*;

import android.content.Context;

import com.obrovia.api.Issue;
import com.obrovia.api.News;
import com.obrovia.api.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds an issue whose fields derive from its id; is_hot is the opposite of has_bought so
     * both boolean columns are checked with differing values. The date is only well formed for
     * one-digit ids.
     */
    private static Issue issue(String id, boolean bought) {
        Issue i = new Issue();
        i.id = id;
        i.title = "Issue " + id;
        i.product_id = "com.example.issue" + id;
        i.has_bought = bought;
        i.is_hot = !bought;
        i.published_at = "2015-0" + id + "-01";
        i.large_cover_url = "http://covers/" + id + "/l.jpg";
        return i;
    }

    @Test
    public void issuesNewsAndStoreComeBackFromTheDatabase() {
        DatabaseStorageHelper db = DatabaseStorageHelper.getInstance(app);
        db.addReplaceIssue(new Issue[] {issue("1", false), issue("2", true)});
        // The second call replaces the first list instead of adding to it, so only issues 3, 4 and
        // 5 come back.
        db.addReplaceIssue(new Issue[] {issue("3", true), issue("4", false), issue("5", false)});
        Issue[] issues = db.getIssues();
        assertEquals(3, issues.length);
        for (int i = 0; i < 3; i++) {
            // Index 0 is issue 3, the only bought one in the second batch.
            Issue want = issue(String.valueOf(i + 3), i == 0);
            // pos is the issue's index in the array it was stored with, 0 to 2 here.
            assertEquals(i, issues[i].pos);
            // Joining the five string fields compares them all in one assertion.
            assertEquals(want.id + want.title + want.product_id + want.published_at + want.large_cover_url,
                    issues[i].id + issues[i].title + issues[i].product_id + issues[i].published_at + issues[i].large_cover_url);
            assertEquals(want.has_bought, issues[i].has_bought);
            assertEquals(want.is_hot, issues[i].is_hot);
        }
        News n = new News();
        n.type = "twitter";
        n.text = "New issue & more";
        n.url = "http://t/1";
        // A News with every field unset is stored beside a filled one; both come back, in the
        // order given.
        db.addReplaceNews(new News[] {new News(), n});
        News[] news = db.getNews();
        assertEquals(2, news.length);
        assertEquals("twitter|New issue & more|http://t/1", news[1].type + "|" + news[1].text + "|" + news[1].url);
        // Before any store is saved getStore returns an object with an empty name rather than
        // null.
        assertEquals("", db.getStore().name);
        Store s = new Store();
        s.name = "Academy";
        s.is_active = true;
        s.promo_codes_enabled = true;
        s.facebook_id = "academy";
        s.twitter_followers = "12";
        db.addReplaceStore(s);
        s.name = "Academy 2";
        // Saving again replaces the stored row, so only the second name is read back.
        db.addReplaceStore(s);
        Store got = db.getStore();
        // twitter_id was never set and comes back as 0, and booleans never set come back false.
        assertEquals("Academy 2 academy 0 12", got.name + " " + got.facebook_id + " " + got.twitter_id + " " + got.twitter_followers);
        assertTrue(got.is_active && got.promo_codes_enabled);
        assertFalse(got.ads_enabled || got.reading_zone_active || got.rich_content_enabled);
    }

    @Test
    public void downloadsAreKeptPerIssue() {
        // Uses the app's own download store, separate from the issue list above.
        IssuesStorageHelper db = IssuesStorageHelper.getInstance(app);
        Issue one = issue("1", true);
        one.is_downloaded = true;
        one.pdf_path = "/issues/1/issue.pdf";
        db.addDownload(one);
        Issue two = issue("2", false);
        two.sample_is_downloaded = true;
        two.sample_pdf_path = "/issues/2/sample.pdf";
        db.addDownload(two);
        one.pdf_path = "/issues/1/new.pdf";
        // A second add for the same issue overwrites its path instead of keeping two rows.
        db.addDownload(one);
        // getDownload fills download fields into the Issue objects given, in their order; issue 3
        // has no row and keeps both flags false.
        Issue[] issues = db.getDownload(new Issue[] {issue("1", true), issue("2", false), issue("3", false)});
        assertTrue(issues[0].is_downloaded && !issues[0].sample_is_downloaded);
        assertEquals("/issues/1/new.pdf", issues[0].pdf_path);
        assertTrue(issues[1].sample_is_downloaded && !issues[1].is_downloaded);
        assertEquals("/issues/2/sample.pdf", issues[1].sample_pdf_path);
        assertFalse(issues[2].is_downloaded || issues[2].sample_is_downloaded);
        // Removing issue 1 clears only its row; issue 2's sample stays recorded.
        db.removeDownload(one);
        issues = db.getDownload(new Issue[] {issue("1", true), issue("2", false)});
        assertFalse(issues[0].is_downloaded);
        assertTrue(issues[1].sample_is_downloaded);
    }
}
