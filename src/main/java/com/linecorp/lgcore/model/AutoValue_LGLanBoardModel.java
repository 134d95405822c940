/*
 * Keeps the category, termId and title strings of an LGLanBoardModel, whose typeToken names this
 * class; all three may be null, as the constructor checks nothing.
 */
package com.linecorp.lgcore.model;

final class AutoValue_LGLanBoardModel extends LGLanBoardModel {

    private final String category;
    private final String termId;
    private final String title;

    AutoValue_LGLanBoardModel(String category, String termId, String title) {
        this.category = category;
        this.termId = termId;
        this.title = title;
    }

    @Override public String category() {
        return category;
    }

    @Override public String termId() {
        return termId;
    }

    @Override public String title() {
        return title;
    }

    @Override public String toString() {
        // E.g. category a, termId 7 and no title print LGLanBoardModel{category=a, termId=7,
        // title=null}.
        return "LGLanBoardModel{"
                + "category=" + category
                + ", termId=" + termId
                + ", title=" + title
                + "}";
    }
}
