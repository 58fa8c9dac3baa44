// Stand-in for the Tencent COS storage service: no storage service can be reached here, so an upload
// stores the file in a local folder standing for the bucket (see CosXmlSimpleService).
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class TransferManager {

    private final CosXmlSimpleService service;

    public TransferManager(CosXmlSimpleService service, TransferConfig config) {
        this.service = service;
    }

    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        File target = service.objectFile(bucket, cosPath);
        try {
            target.getParentFile().mkdirs();
            Files.copy(new File(srcPath).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new COSXMLUploadTask(null);
        } catch (IOException e) {
            return new COSXMLUploadTask(new CosXmlClientException("upload failed: " + srcPath, e));
        }
    }
}
