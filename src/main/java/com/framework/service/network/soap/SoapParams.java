/*
 * Holds request parameters inherited from RequestParams and copies them into a ksoap2 SoapObject
 * as properties. Plain values are added in that form, byte arrays are added raw, and files and
 * streams are first turned into strings by FileFactory. A file or stream entry is left out when
 * that conversion returns null. Properties are added in this order: value, file, stream, then byte
 * parameters.
 */
package com.framework.service.network.soap;

import com.framework.service.network.RequestParams;
import com.framework.service.network.StreamWeaper;
import com.framework.system.file.FileFactory;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.ksoap2.serialization.SoapObject;

/**
 * 请求实体类
 * 封装请求参数
 */
public class SoapParams extends RequestParams {


    public SoapParams(String methodName) {
        super(methodName);

    }

    /**
     * Returns the inherited map itself, so entries the caller changes show up in later SetParams
     * calls.
     */
    public Map<String,String> getParams(){
        return valueParams;
    }

    /**
     * SoapRpc.request calls this on a fresh SoapObject before it builds the envelope.
     */
    public void SetParams(SoapObject request) {

        for (Iterator<Entry<String, String>> it = valueParams.entrySet().iterator(); it.hasNext();) {
            Entry<String, String> e = it.next();
            request.addProperty(e.getKey(), e.getValue());
        }

        for (Iterator<Entry<String, File>> it = fileParams.entrySet().iterator(); it.hasNext(); ) {
            Entry<String, File> e = it.next();
            String fileString = FileFactory.file2String(e.getValue());
            if(fileString != null){
                request.addProperty(e.getKey(), fileString);
            }
        }

        for (Iterator<Entry<String, StreamWeaper>> it = streamParams.entrySet().iterator(); it.hasNext(); ) {
            Entry<String, StreamWeaper> e = it.next();
            String fileString = FileFactory.stream2String(e.getValue().stream);
            if(fileString != null){
                request.addProperty(e.getKey(), fileString);
            }
        }

        for (Iterator<Entry<String, byte[]>> it = byteParams.entrySet().iterator(); it.hasNext(); ) {
            Entry<String, byte[]> e = it.next();
            request.addProperty(e.getKey(), e.getValue());
        }
    }
}
