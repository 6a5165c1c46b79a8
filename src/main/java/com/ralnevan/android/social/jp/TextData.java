/*
 * Defines a namespace string, three empty marker interfaces and a record type holding text-data
 * fields, which fromJson fills from a JSON object.
 */
package com.ralnevan.android.social.jp;

import org.json.JSONObject;

public final class TextData
{
    private static final Object namespace = "Social.JP.Textdata";
    
    public interface TextDataTagA
    {
    }
    
    public interface TextDataTagB
    {
    }
    
    public interface TextDataTagC
    {
    }
    
    public static final class TextDataRecord
    {
        /**
         * Fields default to "" and 0, so a record built without fromJson holds no nulls.
         */
        String recordId = "";
        String groupName = "";
        String parentId = "";
        String writerId = "";
        String ownerId = "";
        String data = "";
        int status = 0;
        String publish = "";
        String updated = "";
        
        public static TextData.TextDataRecord fromJson(JSONObject jsonObject)
        {
            TextData.TextDataRecord recordInst = new TextData.TextDataRecord();
            // optString and optInt give "" and 0 for absent keys instead of throwing; note the
            // JSON key "id" fills recordId.
            recordInst.recordId = jsonObject.optString("id");
            recordInst.groupName = jsonObject.optString("groupName");
            recordInst.parentId = jsonObject.optString("parentId");
            recordInst.writerId = jsonObject.optString("writerId");
            recordInst.ownerId = jsonObject.optString("ownerId");
            recordInst.data = jsonObject.optString("data");
            recordInst.status = jsonObject.optInt("status");
            recordInst.publish = jsonObject.optString("publish");
            recordInst.updated = jsonObject.optString("updated");

            return recordInst;
        }
    }
}
