/*
 * Collects the results of a batch of image uploads, one entry per finished upload, and turns them
 * into a single JSON string. The caller increments uploadCurrent and then calls setData, which
 * appends to five parallel pipe-separated builders. When uploadCurrent reaches uploadCount, the
 * caller calls getData. Entries follow the order in which uploads finish, not the order of
 * allImgs.
 */
package com.fenlezo.qiaoxuan.common.webview;

import unnamed.ApiUrls;
import unnamed.RequestParams;

public class UploadImgModule {
    String[] allImgs;
    public int uploadCount;
    public int uploadCurrent;
    StringBuilder uploadId, uploadImageSeq,uploadCode,uploadImgmark,uploadCli_status;


    public UploadImgModule(String[] allImgs) {
        this.allImgs = allImgs;
        // The batch counts as complete once uploadCount results arrive, so this must equal the
        // number of uploads actually started.
        uploadCount = allImgs.length;
        uploadCurrent = 0;
        uploadId=new StringBuilder();
        uploadImageSeq=new StringBuilder();
        uploadCode=new StringBuilder();
        uploadImgmark=new StringBuilder();
        uploadCli_status=new StringBuilder();
    }
    /**
     * Each builder becomes one JSON field. For example, two results with ids "a" and "b" give id
     * "a|b".
     */
    public String getData(){
        RequestParams requestParams=new RequestParams();
        requestParams.put("id",uploadId.toString());
        requestParams.put("imageSeq",uploadImageSeq.toString());
        requestParams.put("code",uploadCode.toString());
        requestParams.put("imgmark",uploadImgmark.toString());
        requestParams.put("cli_status",uploadCli_status.toString());
       return ApiUrls.toJson(requestParams.build());

    }
    public void setData(String id, String imageSeq, int code, String localPath){
        // uploadCurrent is incremented before each call, so separators start from the second entry
        if (uploadCurrent > 1) {
            uploadId.append("|");
            uploadImageSeq.append("|");
            uploadCode.append("|");
            uploadImgmark.append("|");
            uploadCli_status.append("|");
        }
        uploadId.append(id);
        uploadImageSeq.append(imageSeq);
        uploadCode.append(code);
        uploadImgmark.append(localPath);
        // The same code value goes into both code and cli_status, so those two fields always
        // match.
        uploadCli_status.append(code);
    }
}
