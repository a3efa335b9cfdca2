/*
 * Sends a SOAP 1.1 call to a fixed service URL and namespace, then parses the response text into
 * objects with XmlParser. request builds the SoapObject from SoapParams and posts it with a
 * 15-second timeout, retrying on timeout, socket and EOF failures. requestObject keeps only the
 * first parsed item. retryTimes is an instance field that is reset on each request, so concurrent
 * requests on one instance share the counter.
 */
package com.framework.service.network.soap;

import com.framework.service.network.ResultException;
import com.framework.service.network.parser.XmlParser;

import java.io.EOFException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public  class SoapRpc {


    /**
     * Timeout in milliseconds, passed to HttpTransportSE.
     */
    private final static int TIMEOUT = 15000;

    private String 						serviceUrl;

    private int 										retryTimes = 4;

    /**
     * Copied into envelope.dotNet on every request.
     */
    private static final boolean 	dotNet = false;

    private String 					nameSpace;


    public SoapRpc(String serviceUrl, String nameSpace) {
        this.serviceUrl = serviceUrl;
        this.nameSpace = nameSpace;
    }


    @SuppressWarnings("unchecked")
    public <T> T requestObject(SoapParams params) throws ResultException {
        List<T> all = request(params);
        // Returns null when the response parsed to no items.
        return all.size() > 0 ? all.get(0) : null;
    }

    /**
     * 建立网络请求
     * @param params
     * @return
     * @throws ResultException
     */
    public <T> List<T> request(SoapParams params) throws ResultException {

        SoapObject soapObject = new SoapObject(nameSpace,params.getMethodName());

        params.SetParams(soapObject);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = dotNet;
        envelope.setOutputSoapObject(soapObject);
        HttpTransportSE httpTranstation = new HttpTransportSE(serviceUrl, TIMEOUT);

        List<T> result = new ArrayList<T>();


        /***
         * 网络请求错误重试<br/>
         * 第一次通信失败后最多再重试4次<br/>
         * 如果超时且本次耗时超过3750毫秒,不再重试。
         *
         */
        retryTimes = 4;
        // The counter runs from 4 down to 0, which allows up to five attempts. On success it is
        // set to 0 and then decremented to -1, which ends the loop. A retryable failure on the
        // attempt where the counter is 0 throws.
        while(retryTimes >= 0){
            long start = System.currentTimeMillis();
            try {
                // The SOAP action is the namespace joined directly to the method name, with no
                // separator added.
                httpTranstation.call(nameSpace + params.getMethodName(), envelope);
                String answer = envelope.getResponse().toString();
                result = XmlParser.xml2Result(answer);
                retryTimes = 0;
            } catch (SocketTimeoutException e) {
                // A timeout is retried only when that attempt failed within 3750 ms of starting. A
                // slower timeout ends the call at once.
                if(System.currentTimeMillis() - start > 3750 || retryTimes == 0){
                    throw new ResultException(e);
                }
            }catch (SocketException e) {
                if(retryTimes == 0){
                    throw new ResultException(e);
                }
            }catch (EOFException e) {
                if(retryTimes == 0){
                    e.printStackTrace();
                    throw new ResultException(e);
                }
            } catch (ResultException e) {
                // A ResultException from XmlParser, whether a server error code or a parse
                // failure, is rethrown without a retry.
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
                throw new ResultException(e);
            }
            retryTimes--;
        }

        return result;
    }
}
