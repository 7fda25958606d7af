/*
 * Builds small JSON strings that describe one column and its value, returning them as text. If any
 * JSON step throws, the result is "". SetData2 adds key flags, written as the strings "true" and
 * "false" rather than as JSON booleans.
 */
package com.utils;

import org.json.JSONObject;

public class OB {
    public static String SetData(String ColumnName,String ColumnData) {
        JSONObject OB=new JSONObject();

        String data="";
        try {
            OB.put("ColumnName",ColumnName);
            OB.put("ColumnData",ColumnData);
            data=OB.toString();
        }
        catch (Exception e)
        {

        }
        return data;
    }



    public static String SetData2(String ColumnName,String ColumnData,boolean IsUniqueKey,String UniqueKeyConditions,boolean IsPrimaryKey,int DataType) {
        JSONObject OB=new JSONObject();

        String data="";
        try {
            OB.put("ColumnName",ColumnName);
            OB.put("ColumnData",ColumnData);
            if(IsUniqueKey)
            {
                OB.put("IsUniqueKey","true");
            }
            else
            {
                OB.put("IsUniqueKey","false");
            }
            OB.put("UniqueKeyConditions",UniqueKeyConditions);

            if(IsPrimaryKey)
            {
                OB.put("IsPrimaryKey","true");
            }
            else
            {
                OB.put("IsPrimaryKey","false");
            }

            // A DataType of 9 leaves the field out; any other number is written as a JSON number.
            // Example: SetData2("Code", "A1", false, "", true, 9) yields ColumnName, ColumnData,
            // IsUniqueKey "false", UniqueKeyConditions "" and IsPrimaryKey "true", with no
            // DataType.
            if(DataType!=9)
            OB.put("DataType",DataType);

            data=OB.toString();
        }
        catch (Exception e)
        {

        }
        return data;
    }
}
