package jp.quatenex.common.android.notice.board.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.common.android.notice.handler.NoticeJsonParser;

/**
 * One page of a board: {"result":{"nextSeq","count","documents":[...]}}.
 */
public class DocumentList {

    private long nextSeq;
    private int count;
    private List<DocumentContent> documents = new ArrayList<DocumentContent>();

    public long getNextSeq() {
        return nextSeq;
    }

    public int getCount() {
        return count;
    }

    public List<DocumentContent> getDocuments() {
        return documents;
    }

    /**
     * Only id is required, because getString throws JSONException when it is missing. The opt
     * calls give 0, false or an empty string for absent fields, and an absent lgAtcAttr is passed
     * on as null.
     */
    public static DocumentContent toDocument(JSONObject json) throws JSONException {
        DocumentContent document = new DocumentContent();
        document.setId(json.getString("id"));
        document.setRevision(json.optLong("revision"));
        document.setRegistered(json.optLong("registered"));
        document.setFmtRegistered(json.optString("fmtRegistered"));
        document.setUpdated(json.optLong("updated"));
        document.setNewBadge(json.optBoolean("newBadge"));
        document.setTitle(json.optString("title"));
        document.setBody(json.optString("body"));
        document.setOpen(json.optLong("open"));
        document.setClose(json.optLong("close"));
        document.setLgAtcAttr(DocumentContent.LgAtcAttr.generateLgAtcAttr(json.optJSONObject("lgAtcAttr")));
        return document;
    }

    public static class Parser extends NoticeJsonParser<DocumentList> {

        @Override
        public DocumentList parseToModel(String body) throws JSONException {
            JSONObject result = new JSONObject(body).getJSONObject("result");
            DocumentList list = new DocumentList();
            // nextSeq and documents are required, so a missing key fails the whole page.
            list.nextSeq = result.getLong("nextSeq");
            JSONArray documents = result.getJSONArray("documents");
            for (int i = 0; i < documents.length(); i++) {
                list.documents.add(toDocument(documents.getJSONObject(i)));
            }
            // count falls back to the number of parsed documents: a page of 5 documents with no
            // count gives 5.
            list.count = result.optInt("count", list.documents.size());
            return list;
        }

        @Override
        public JSONObject parseToJson(DocumentList model) throws JSONException {
            return null;
        }
    }

    /** {"result":{document}} */
    public static class ContentParser extends NoticeJsonParser<DocumentContent> {

        @Override
        public DocumentContent parseToModel(String body) throws JSONException {
            return toDocument(new JSONObject(body).getJSONObject("result"));
        }

        @Override
        public JSONObject parseToJson(DocumentContent model) throws JSONException {
            return null;
        }
    }
}
