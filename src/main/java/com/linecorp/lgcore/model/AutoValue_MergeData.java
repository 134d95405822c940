/*
 * Immutable aggregate of one combined response: a txid, three score lists, ranking metadata, a
 * profile, two friend lists, present metadata, a pending count, an error object and an untyped
 * map. The constructor refuses a null in any of its twelve arguments, throwing
 * NullPointerException with the field name, so a caller must pass empty lists or objects for
 * sections it lacks rather than null. Lists and maps are kept as the same references the caller
 * passed, and equals and hashCode fold in every field, so mutating one of them later changes both
 * results.
 */
package com.linecorp.lgcore.model;

import com.linecorp.game.authadapter.android.domain.InnerFriendsList;
import com.linecorp.game.authadapter.android.domain.InnerPresentMeta;
import com.linecorp.game.authadapter.android.domain.InnerProfile;
import com.linecorp.game.authadapter.android.domain.InnerRankingMetaInfo;
import com.linecorp.game.authadapter.android.domain.InnerResError;
import com.linecorp.game.authadapter.android.domain.InnerResPendingCount;
import com.linecorp.game.authadapter.android.domain.InnerScore;
import com.linecorp.game.authadapter.android.domain.InnerScoreWithId;

import java.util.List;
import java.util.Map;

final class AutoValue_MergeData extends MergeData {

  private final String txid;
  private final List<InnerScore> myScore;
  private final List<InnerScoreWithId> sortedScores;
  private final List<InnerScoreWithId> prevScores;
  private final List<InnerRankingMetaInfo> rankingMeta;
  private final InnerProfile profile;
  private final InnerFriendsList friends;
  private final InnerFriendsList gameFriends;
  /**
   * Each present-metadata entry is parameterised with a string-to-string map; equals relies on the
   * element type's own equals for the deep comparison.
   */
  private final List<InnerPresentMeta<Map<String, String>>> presentMeta;
  private final InnerResPendingCount pendingCount;
  private final InnerResError error;
  /**
   * Untyped map kept alongside the typed fields; it takes part in equals, hashCode and toString
   * exactly like them, so two instances with identical typed data but different raw contents are
   * unequal.
   */
  private final Map<String, Object> raw;

  /**
   * Checks run in parameter order, so when several arguments are null only the first is named, and
   * the exception escapes before the remaining fields are assigned.
   */
  AutoValue_MergeData(
      String txid,
      List<InnerScore> myScore,
      List<InnerScoreWithId> sortedScores,
      List<InnerScoreWithId> prevScores,
      List<InnerRankingMetaInfo> rankingMeta,
      InnerProfile profile,
      InnerFriendsList friends,
      InnerFriendsList gameFriends,
      List<InnerPresentMeta<Map<String, String>>> presentMeta,
      InnerResPendingCount pendingCount,
      InnerResError error,
      Map<String, Object> raw) {
    if (txid == null) {
      throw new NullPointerException("Null txid");
    }
    this.txid = txid;
    if (myScore == null) {
      throw new NullPointerException("Null myScore");
    }
    this.myScore = myScore;
    if (sortedScores == null) {
      throw new NullPointerException("Null sortedScores");
    }
    this.sortedScores = sortedScores;
    if (prevScores == null) {
      throw new NullPointerException("Null prevScores");
    }
    this.prevScores = prevScores;
    if (rankingMeta == null) {
      throw new NullPointerException("Null rankingMeta");
    }
    this.rankingMeta = rankingMeta;
    if (profile == null) {
      throw new NullPointerException("Null profile");
    }
    this.profile = profile;
    if (friends == null) {
      throw new NullPointerException("Null friends");
    }
    this.friends = friends;
    if (gameFriends == null) {
      throw new NullPointerException("Null gameFriends");
    }
    this.gameFriends = gameFriends;
    if (presentMeta == null) {
      throw new NullPointerException("Null presentMeta");
    }
    this.presentMeta = presentMeta;
    if (pendingCount == null) {
      throw new NullPointerException("Null pendingCount");
    }
    this.pendingCount = pendingCount;
    if (error == null) {
      throw new NullPointerException("Null error");
    }
    this.error = error;
    if (raw == null) {
      throw new NullPointerException("Null raw");
    }
    this.raw = raw;
  }

  @Override public String txid() {
    return txid;
  }

  @Override public List<InnerScore> myScore() {
    return myScore;
  }

  @Override public List<InnerScoreWithId> sortedScores() {
    return sortedScores;
  }

  @Override public List<InnerScoreWithId> prevScores() {
    return prevScores;
  }

  @Override public List<InnerRankingMetaInfo> rankingMeta() {
    return rankingMeta;
  }

  @Override public InnerProfile profile() {
    return profile;
  }

  @Override public InnerFriendsList friends() {
    return friends;
  }

  @Override public InnerFriendsList gameFriends() {
    return gameFriends;
  }

  @Override public List<InnerPresentMeta<Map<String, String>>> presentMeta() {
    return presentMeta;
  }

  @Override public InnerResPendingCount pendingCount() {
    return pendingCount;
  }

  @Override public InnerResError error() {
    return error;
  }

  @Override public Map<String, Object> raw() {
    return raw;
  }

  /**
   * Concatenates every field's own toString, including the whole raw map and all list contents, so
   * the output grows with the size of each list.
   */
  @Override public String toString() {
    return "MergeData{"
         + "txid=" + txid + ", "
         + "myScore=" + myScore + ", "
         + "sortedScores=" + sortedScores + ", "
         + "prevScores=" + prevScores + ", "
         + "rankingMeta=" + rankingMeta + ", "
         + "profile=" + profile + ", "
         + "friends=" + friends + ", "
         + "gameFriends=" + gameFriends + ", "
         + "presentMeta=" + presentMeta + ", "
         + "pendingCount=" + pendingCount + ", "
         + "error=" + error + ", "
         + "raw=" + raw
        + "}";
  }

  /**
   * Matches any MergeData implementation and compares through its accessors; the && chain stops at
   * the first unequal field, with txid compared before the lists and maps.
   */
  @Override public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof MergeData) {
      MergeData that = (MergeData) o;
      return (this.txid.equals(that.txid()))
           && (this.myScore.equals(that.myScore()))
           && (this.sortedScores.equals(that.sortedScores()))
           && (this.prevScores.equals(that.prevScores()))
           && (this.rankingMeta.equals(that.rankingMeta()))
           && (this.profile.equals(that.profile()))
           && (this.friends.equals(that.friends()))
           && (this.gameFriends.equals(that.gameFriends()))
           && (this.presentMeta.equals(that.presentMeta()))
           && (this.pendingCount.equals(that.pendingCount()))
           && (this.error.equals(that.error()))
           && (this.raw.equals(that.raw()));
    }
    return false;
  }

  /**
   * Follows the same field order as equals: twelve rounds of multiply by 1000003 then XOR with a
   * field hash. List and Map hash codes depend on their contents by contract, so equal contents
   * give equal hashes whatever the collection implementation.
   */
  @Override public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= txid.hashCode();
    h *= 1000003;
    h ^= myScore.hashCode();
    h *= 1000003;
    h ^= sortedScores.hashCode();
    h *= 1000003;
    h ^= prevScores.hashCode();
    h *= 1000003;
    h ^= rankingMeta.hashCode();
    h *= 1000003;
    h ^= profile.hashCode();
    h *= 1000003;
    h ^= friends.hashCode();
    h *= 1000003;
    h ^= gameFriends.hashCode();
    h *= 1000003;
    h ^= presentMeta.hashCode();
    h *= 1000003;
    h ^= pendingCount.hashCode();
    h *= 1000003;
    h ^= error.hashCode();
    h *= 1000003;
    h ^= raw.hashCode();
    return h;
  }
}
