/*
 * Holds the first result of an identity-card upload or recognition reply. Gson fills the private
 * fields by name from the JSON, and since the class has only getters, its values come only from
 * deserialization.
 */
package com.jalvirex.mobile.account.idscaner.data;

import com.google.gson.annotations.SerializedName;

/**
 * 身份证上传/识别应答 results[0]：文件路径、密钥和证件字段
 */
public class IdentityCard {
    private String filepath;
    private String secret;
    private String idno;
    private String custname;
    /**
     * The JSON key native is a Java keyword, so the annotation maps it to this field.
     */
    @SerializedName("native")
    private String nativeAddress;
    private String birthday;
    private String ethnicname;
    private String policeorg;
    private String idbegindate;
    private String idenddate;

    public String getFilepath() {
        return filepath;
    }

    public String getSecret() {
        return secret;
    }

    public String getIdno() {
        return idno;
    }

    public String getCustname() {
        return custname;
    }

    public String getNativeAddress() {
        return nativeAddress;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getEthnicname() {
        return ethnicname;
    }

    public String getPoliceorg() {
        return policeorg;
    }

    public String getIdbegindate() {
        return idbegindate;
    }

    public String getIdenddate() {
        return idenddate;
    }
}
