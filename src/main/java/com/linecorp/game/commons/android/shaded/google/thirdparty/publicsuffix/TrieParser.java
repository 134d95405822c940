package com.linecorp.game.commons.android.shaded.google.thirdparty.publicsuffix;

import com.linecorp.game.commons.android.shaded.google.common.annotations.GwtCompatible;
import com.linecorp.game.commons.android.shaded.google.common.base.Joiner;
import com.linecorp.game.commons.android.shaded.google.common.collect.ImmutableMap;
import com.linecorp.game.commons.android.shaded.google.common.collect.Lists;

import java.util.List;

/**
 * Parser for a trie-based public suffix list.
 */
@GwtCompatible
class TrieParser {
  private static final Joiner PREFIX_JOINER = Joiner.on("");

  // Parses serialized trie.
  static ImmutableMap<String, PublicSuffixType> parseTrie(CharSequence encoded) {
    ImmutableMap.Builder<String, PublicSuffixType> builder = ImmutableMap.builder();
    int encodedLen = encoded.length();
    int idx = 0;
    while (idx < encodedLen) {
      idx += doParseTrieToBuilder(Lists.<CharSequence>newLinkedList(), encoded.subSequence(idx,
          encodedLen), builder);
    }
    return builder.build();
  }

  /**
   * Parses a trie node and returns the number of characters consumed.
   * 
   * @param stack The prefixes that preceded this node's character. An empty string pushed onto this
   *     stack represents the current node's character.
   * @param encoded The serialized trie.
   * @param builder A builder that accumulates the entries in the trie.
   * @return the number of characters consumed
   */
  private static int doParseTrieToBuilder(List<CharSequence> stack, CharSequence encoded,
      ImmutableMap.Builder<String, PublicSuffixType> builder) {
    int encodedLen = encoded.length();
    int idx = 0;

    char c = '\0';

    // Read all of the characters for this node.
    for (; idx < encodedLen; idx++) {
      c = encoded.charAt(idx);
      if (c == '&' || c == '?' || c == '!' || c == ':' || c == ',') {
        break;
      }
    }

    stack.add(0, reverse(encoded.subSequence(0, idx)));
    if (c == '!' || c == '?' || c == ':' || c == ',') {
      // This is a leaf.
      String key = PREFIX_JOINER.join(stack);
      if (key.length() > 0) {
        builder.put(key, PublicSuffixType.fromCode(c));
      }
    }
    idx++;

    // If the node has children, parse them recursively.
    if (c != '?' && c != ',') {
      while (idx < encodedLen) {
        idx += doParseTrieToBuilder(stack, encoded.subSequence(idx, encodedLen), builder);

        if (encoded.charAt(idx) == '?' || encoded.charAt(idx) == ',') {
          // This is the end of the children.
          idx++;
          break;
        }
      }
    }
    stack.remove(0);
    return idx;
  }

  private static CharSequence reverse(CharSequence s) {
    int length = s.length();

    if (length <= 1) {
      return s;
    }

    char[] reversed = new char[length];
    reversed[0] = s.charAt(length - 1);
    for (int i = 1; i < length; i++) {
      reversed[i] = s.charAt(length - i - 1);

      // Check for surrogate pair. If the reversal flipped a surrogate pair, restore its order.
      if (Character.isSurrogatePair(reversed[i], reversed[i - 1])) {
        swap(reversed, i - 1, i);
      }
    }
    return new String(reversed);
  }

  private static void swap(char[] chars, int idx1, int idx2) {
    char tmp = chars[idx1];
    chars[idx1] = chars[idx2];
    chars[idx2] = tmp;
  }
}
