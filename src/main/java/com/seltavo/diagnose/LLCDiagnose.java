/*
 * Runs a network diagnosis described by a JSON configuration, either downloaded over HTTP or
 * passed in as text, and reports progress, errors and a final result through a caller-supplied
 * IProgress. The public entry points store the callback and hand the work to a background task.
 * There, doDiagnose walks the request's entries and, for each one, queues serial tasks for a DNS
 * lookup, a TCP, UDP or HTTP check and a trace-route, all writing into a result builder taken from
 * the response. Each queued step draws a slice of a root ProgressUtil, and a last serial task
 * delivers the built response. The singleton's callback reference, current root progress and
 * cached trace-route host and output are shared between runs, and cancelDiagnose swaps the
 * callback for a no-op.
 */
package com.seltavo.diagnose;

import android.text.TextUtils;
import android.util.Log;

import com.seltavo.base.archs.LLCModule;
import com.seltavo.base.mocks.Logger;
import com.seltavo.base.prots.IFailure;
import com.seltavo.base.prots.ILogger;
import com.seltavo.base.prots.IProgress;
import com.seltavo.base.prots.IResponse;
import com.seltavo.diagnose.beans.LLCDiagnoseRequest;
import com.seltavo.diagnose.beans.LLCDiagnoseResponse;
import com.seltavo.diagnose.beans.LLCQosResultBuilder;
import com.seltavo.diagnose.qos.LLCQosDns;
import com.seltavo.diagnose.qos.LLCQosHttp;
import com.seltavo.diagnose.qos.LLCQosTcp;
import com.seltavo.diagnose.qos.LLCQosTraceRoute;
import com.seltavo.diagnose.qos.LLCQosUdp;
import com.seltavo.diagnose.utils.HttpUtil;
import com.seltavo.diagnose.utils.ProgressUtil;
import com.seltavo.task.Task;
import com.seltavo.task.TaskScheduler;
import com.seltavo.util.RandomUtil;
import com.seltavo.util.StringUtil;
import com.seltavo.util.TimeMeasurer;
import com.seltavo.util.UrlParser;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**********************************
 * 网络诊断主要API
 **********************************/
public class LLCDiagnose extends LLCModule {
    /**
     * Static, so it is replaced for every user of the class: the private constructor resets it to
     * a Logger when the singleton is created, and setLogger replaces it afterwards.
     */
    public static ILogger LOG;
    private static final String TAG = LLCDiagnose.class.getSimpleName();
    private long uid;
    private String device;
    /**
     * Every report goes through get() on this reference rather than through a captured callback,
     * so cancelDiagnose can redirect all later reports by setting a no-op. It is empty until
     * diagnose or diagnoseForLocalConfig sets it, and those methods set it before queuing work.
     */
    private AtomicReference<IProgress> mAtomicProgress = new AtomicReference<>();
    /**
     * Marks the run that is current: each doDiagnose stores its own ProgressUtil here and compares
     * against it to decide whether it may keep looping or reset shared state. It stays null until
     * the first run starts.
     */
    private volatile AtomicReference<ProgressUtil> mRootProgress;
    /**
     * Timeout in milliseconds for fetching the configuration in diagnose, 5000 ms.
     */
    private static final int CDN_REQUEST_TIMEOUT = 5 * 1000;
    private boolean isTraceRouteTag = false;
    /**
     * Trace-route output (or "timeout" / "error :" text) for traceRouteHost, copied into later
     * entries that use the same host.
     */
    private String tempTraceRouteContext = "";
    /**
     * Host whose trace-route output is cached in tempTraceRouteContext. The final task resets both
     * fields to "", but only when its run is still current.
     */
    private String traceRouteHost = "";
    private LLCDiagnose() {
        super();
        LOG = new Logger();
    }

    /**
     * Holder idiom: the JVM initializes this nested class on the first call to shared() or
     * sharedInstance(), so the instance is created lazily and only once.
     */
    private static class SingletonBuilder {
        private static LLCDiagnose sharedInstance = new LLCDiagnose();
    }

    /**********************************
     * 获取中控单例对象
     **********************************/
    public static LLCDiagnose shared() {
        return SingletonBuilder.sharedInstance;
    }

    /**********************************
     * 获取中控单例对象
     **********************************/
    public static LLCDiagnose sharedInstance() {
        // Returns the same instance as shared().
        return SingletonBuilder.sharedInstance;
    }

    /**********************************
     * 切换LOG打印实现
     * @param logger ILogger接口实现
     **********************************/
    @Override
    public void setLogger(ILogger logger) {
        // Because LOG is static, this replaces the logger for all diagnosis code that uses
        // LLCDiagnose.LOG.
        LOG = logger;
    }

    /**********************************
     * 存储配置信息
     * @param uid 用户ID
     * @param device 设备号
     **********************************/
    public void config(long uid, String device) {
        // These values are copied into the response when doDiagnose starts, so calling config
        // during a run does not change that run's result.
        this.uid = uid;
        this.device = device;
    }

    /**********************************
     * 开始诊断
     * @param url CDN配置URL
     * @param progress 进度回调
     **********************************/
    public void diagnose(final String url, IProgress progress) {
        // A null callback makes the call a no-op: nothing is fetched and no error is reported.
        if (progress == null) {
            return;
        }

        Log.d(TAG, "P0 url = " + url);
        // Set before the task is queued so internalDiagnose can report through it. Since the field
        // is shared, a second call also redirects the reports of a run already in progress.
        mAtomicProgress.set(progress);
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                // The download happens on the background thread; an empty or null body is reported
                // by internalDiagnose as CDN_FILE_DOWNLOAD_FAILED.
                String fileData = HttpUtil.GET(url, CDN_REQUEST_TIMEOUT);
                Log.d(TAG,""+fileData);
                internalDiagnose(fileData);
            }
        });
    }

    /**********************************
     * 开始诊断
     * @param configContent 本地配置内容
     * @param progress 进度回调
     **********************************/
    public void diagnoseForLocalConfig(final String configContent, IProgress progress) {
        // Same contract as diagnose: a null callback means nothing happens.
        if (progress == null) {
            return;
        }
        Log.d(TAG, "P0 configContent = " + configContent);
        mAtomicProgress.set(progress);
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                // Skips the download and parses the given text directly, so an empty string is
                // reported as a download failure.
                internalDiagnose(configContent);
            }
        });
    }

    /**
     * Parses the configuration and either starts doDiagnose or reports exactly one error. Empty
     * content maps to CDN_FILE_DOWNLOAD_FAILED, and content that parses but fails isValid maps to
     * CDN_FILE_PARSED_FAILED.
     */
    private void internalDiagnose(String configContent){
        if (!TextUtils.isEmpty(configContent)) {
            LLCDiagnoseRequest diagnoseRequest = new LLCDiagnoseRequest(configContent);
            if (diagnoseRequest.isValid()) {
                Log.d(TAG, "config file parsed, start to diagnose");
                // doDiagnose runs on this same background thread and blocks it, entry after entry,
                // while it waits for each trace-route.
                sharedInstance().doDiagnose(diagnoseRequest);
            } else {
                // 内容解析错误
                LLCDiagnoseEnum cdnParsedFailed = LLCDiagnoseEnum.CDN_FILE_PARSED_FAILED;
                mAtomicProgress.get().onError(cdnParsedFailed.getErr(),
                        cdnParsedFailed.getMsg());
            }
        } else {
            // 网络问题
            LLCDiagnoseEnum downloadFailed = LLCDiagnoseEnum.CDN_FILE_DOWNLOAD_FAILED;
            mAtomicProgress.get().onError(downloadFailed.getErr(),
                    downloadFailed.getMsg());
        }
    }


    /**********************************
     * 结束诊断
     **********************************/
    public void cancelDiagnose() {
        // mRootProgress is null before any run has started, so both levels are checked before
        // clearobserver is called.
        if(mRootProgress!=null && mRootProgress.get()!=null){
            mRootProgress.get().clearobserver();
        }
        // Tasks that are still running after a cancel keep calling mAtomicProgress.get(), so
        // installing a no-op drops their progress, errors and final result.
        mAtomicProgress.set(new IProgress() {
            @Override
            public void onProgress(int i) {}

            @Override
            public void onError(int i, String s) {}

            @Override
            public void onComplete(Object o) {}
        });
        // Drops queued serial tasks. The final task of doDiagnose passes false instead of true to
        // the same call.
        TaskScheduler.clearAllSerialTasks(true);
    }

    /**********************************
     * 开始诊断
     * 1、解析各项参数
     * 2、多线程处理逻辑
     * 3、处理结果回调
     * @param request 诊断请求bean
     **********************************/
    private void doDiagnose(final LLCDiagnoseRequest request) {
        // The response is built from the request and receives the uid and device stored by config
        // at this moment.
        final LLCDiagnoseResponse response = new LLCDiagnoseResponse(request);
        response.uid = this.uid;
        response.device = this.device;
        final Iterator iterator = request.each();
        // Forwards progress and errors to whatever callback is current at the time of each call.
        // onComplete only reports 100 because the built response is delivered separately by the
        // last serial task.
        final ProgressUtil rootProgress = new ProgressUtil(
                new IProgress() {
                    @Override
                    public void onProgress(int i) {
                        mAtomicProgress.get().onProgress(i);
                    }
                    @Override
                    public void onError(int i, String s) {
                        mAtomicProgress.get().onError(i, s);
                    }
                    @Override
                    public void onComplete(Object o) {
                        // 这里不用传结果
                        // response在更上层传入
                        mAtomicProgress.get().onProgress(100);
                    }
                }
                , 10
        );
        // Replacing the reference marks this run as current. An older run's loop then sees a
        // different ProgressUtil and stops, and its final task skips the shared reset.
        this.mRootProgress = new AtomicReference<ProgressUtil>(rootProgress);

        int index = 0;
        // At most five entries are processed. index only advances after the trace-route wait, so
        // entries skipped by continue or thrown out by an exception do not count toward the five.
        // A newer run replaces mRootProgress, which stops this loop.
        while (iterator.hasNext() && index != 5 && mRootProgress.get() == rootProgress) {
            JSONObject task = (JSONObject) iterator.next();
            try {

                // getString throws a JSONException when a key is missing; the catch below logs it
                // and skips the entry, which then does not count toward the five.
                final String type = task.getString("type");
                final String addr = task.getString("addr");
                Log.d(TAG, "type = " + type +", addr = " + addr);

                if (type == null ||addr == null) {continue;}
                // Obtained once per entry, before the switch, so the per-type tasks and the
                // trace-route task of this entry all write into the same builder.
                final LLCQosResultBuilder qosBuilder = response.getQosBuilderByType(type, addr);
                switch (type) {
                    case "tcp": {
                        String[] arr = addr.split(":");
                        final String host = arr[0];
                        final int port = Integer.parseInt(arr[1]);
                        // Default of 5000 ms, replaced by the entry's "timeout" value when it is
                        // present.
                        int timeout = 5000;
                   
                        // Records the host for the trace-route step queued after the switch.
                        traceadds = host;
                   
                        if (task.has("timeout")) {
                            timeout = task.getInt("timeout");
                        }

                        // The random suffix keeps TimeMeasurer keys distinct when several entries
                        // share an address, so their timings do not collide.
                        final String dnsTag = addr + RandomUtil.random(5);
                        // Each step gets its own 10-point slice of the root progress, and every
                        // way the step can end (onExecute, onFailure, onCancel) adds 10 to that
                        // slice.
                        final ProgressUtil subProgressForTcpDns = rootProgress.detach(10);
                        TaskScheduler.serial(new Task<String>() {
                            @Override
                            public String onExecute() throws InterruptedException {
                                TimeMeasurer.enter(dnsTag);
                                List<String> ipList = LLCQosDns.query(host, new IFailure() {
                                    @Override
                                    public void onError(int i, String errMsg) {
                                        qosBuilder.dnsRet = errMsg;
                                    }
                                });
                                qosBuilder.dnsTime = TimeMeasurer.leave(dnsTag);
                                if (ipList != null) {
                                    qosBuilder.dnsRet = StringUtil.join(ipList, ",");
                                }
                                subProgressForTcpDns.increase(10);
                                return null;
                            }
                            @Override
                            public void onFailure(Throwable error) {
                                // If the lookup throws, timing still stops and the exception text
                                // becomes the DNS result.
                                qosBuilder.dnsTime = TimeMeasurer.leave(dnsTag);
                                qosBuilder.dnsRet = error.toString();
                                subProgressForTcpDns.increase(10);
                            }
                            @Override
                            public void onCancel() {
                                qosBuilder.dnsTime = TimeMeasurer.leave(dnsTag);
                                // A cancelled lookup is recorded as "timeout", and the timer is
                                // still closed.
                                qosBuilder.dnsRet = "timeout";
                                subProgressForTcpDns.increase(10);
                            }
                        });

                        // The connect-and-send check only runs when "send" is present. In that
                        // case "send_type" is required; if it is missing, the exception skips the
                        // entry, but the DNS task already queued still runs.
                        if (task.has("send")) {
                            final String contentData = task.getString("send");
                            final String sendType = task.getString("send_type");
                            qosBuilder.sendType = sendType;
                            final int tcpTimeout = timeout;
                            // Separate slices for the connection result and the exchange result,
                            // since each callback completes one of them.
                            final ProgressUtil subProgressForTcpConn = rootProgress.detach(10);
                            final ProgressUtil subProgressForTcpComm = rootProgress.detach(10);
                            TaskScheduler.serial(new Task<String>() {
                                 @Override
                                 public String onExecute() throws InterruptedException {
                                     // Both timers start together, before the connection is made,
                                     // so respTime includes the connection time as well as the
                                     // exchange.
                                     final String connTag = addr + RandomUtil.random(5);
                                     final String commTag = addr + RandomUtil.random(5);

                                     TimeMeasurer.enter(connTag);
                                     TimeMeasurer.enter(commTag);
                                     // The first callback receives the connection outcome and the
                                     // second the send/receive outcome. Each one fills its own
                                     // builder fields and progress slice.
                                     LLCQosTcp.check(host, port, sendType, contentData, tcpTimeout, new IResponse() {
                                         @Override
                                         public void onSuccess(Object result) {
                                             qosBuilder.connectRet = (String) result;
                                             qosBuilder.connectTime = TimeMeasurer.leave(connTag);
                                             subProgressForTcpConn.increase(10);
                                         }
                                         @Override
                                         public void onError(int errNumber,String errString) {
                                             qosBuilder.connectRet = errString;
                                             qosBuilder.connectTime = TimeMeasurer.leave(connTag);
                                             subProgressForTcpConn.increase(10);
                                         }
                                     }, new IResponse() {
                                         @Override
                                         public void onSuccess(Object result) {
                                             qosBuilder.respData = (String) result;
                                             qosBuilder.respTime = TimeMeasurer.leave(commTag);
                                             subProgressForTcpComm.increase(10);
                                         }
                                         @Override
                                         public void onError(int errNumber, String errString) {
                                             qosBuilder.respErr = errString;
                                             qosBuilder.respTime = TimeMeasurer.leave(commTag);
                                             subProgressForTcpComm.increase(10);
                                         }
                                     });
                                     return null;
                                 }
                            });
                        }
                        break;
                    }
                    case "udp": {
                        // Same "host:port" format as tcp. A malformed address is skipped by the
                        // catch before any task is queued.
                        String[] arr = addr.split(":");
                        final String host = arr[0];
                        final int port = Integer.parseInt(arr[1]);
                        int timeout = 5000;
                       
                        if (task.has("timeout")) {
                            timeout = task.getInt("timeout");
                        }

                        traceadds = host;

                        // DNS step identical to the tcp branch, with its own tag and progress
                        // slice.
                        final String dnsTag = addr + RandomUtil.random(5);
                        final ProgressUtil subProgressForUdpDns = rootProgress.detach(10);
                        TaskScheduler.serial(new Task<String>() {
                            @Override
                            public String onExecute() throws InterruptedException {
                                TimeMeasurer.enter(dnsTag);
                                List<String> ipList = LLCQosDns.query(host, new IFailure() {
                                    @Override
                                    public void onError(int i, String errMsg) {
                                        qosBuilder.dnsRet = errMsg;
                                    }
                                });
                                qosBuilder.dnsTime = TimeMeasurer.leave(dnsTag);
                                if (ipList != null) {
                                    qosBuilder.dnsRet = StringUtil.join(ipList, ",");
                                }
                                subProgressForUdpDns.increase(10);
                                return null;
                            }
                            @Override
                            public void onFailure(Throwable error) {
                                qosBuilder.dnsTime = TimeMeasurer.leave(dnsTag);
                                qosBuilder.dnsRet = error.toString();
                                subProgressForUdpDns.increase(10);
                            }
                            @Override
                            public void onCancel() {
                                qosBuilder.dnsTime = TimeMeasurer.leave(dnsTag);
                                qosBuilder.dnsRet = "timeout";
                                subProgressForUdpDns.increase(10);
                            }
                        });

                        // Unlike tcp, there is no separate connection phase, so a single slice and
                        // a single response callback cover the whole exchange.
                        if (task.has("send")) {
                            final String contentData = task.getString("send");
                            final String sendType = task.getString("send_type");
                            qosBuilder.sendType = sendType;
                            final int udpTimeout = timeout;
                            final ProgressUtil subProgressForUdp = rootProgress.detach(10);
                            TaskScheduler.serial(new Task<String>() {
                                @Override
                                public String onExecute() throws InterruptedException {
                                    final String commTag = addr + RandomUtil.random(5);
                                    TimeMeasurer.enter(commTag);

                                  
                                    // Assigned again when the task runs, not only when the entry
                                    // is read.
                                    traceadds = host;

                                    // The outcome goes only to respData or respErr. connectRet and
                                    // connectTime are not set for udp.
                                    LLCQosUdp.check(host, port, sendType, contentData, udpTimeout, new IResponse() {
                                        @Override
                                        public void onSuccess(Object result) {
                                            qosBuilder.respData = (String) result;
                                            qosBuilder.respTime = TimeMeasurer.leave(commTag);
                                            subProgressForUdp.increase(10);
                                        }
                                        @Override
                                        public void onError(int errNumber, String errString) {
                                            qosBuilder.respErr = errString;
                                            qosBuilder.respTime = TimeMeasurer.leave(commTag);
                                            subProgressForUdp.increase(10);
                                        }
                                    });
                                    return null;
                                }
                            });
                        }
                        break;
                    }
                    case "http":
                    case "https": {
                        int timeout = 5000;
                        if (task.has("timeout")) {
                            timeout = task.getInt("timeout");
                        }
                        final UrlParser urlParser = new UrlParser();
                        // An address that UrlParser rejects skips the entry with continue. Nothing
                        // is queued for it, it does not count toward the five, and traceadds keeps
                        // the previous entry's host.
                        if (!urlParser.setUrl(addr)) {
                            continue;
                        }
                        // The parsed host is used both for the DNS lookup and as the trace-route
                        // target.
                        final String host = urlParser.getHost();
                        final String dnsTag = addr + RandomUtil.random(5);
                       
                        traceadds = host;

                        final ProgressUtil subProgressForHttpDns = rootProgress.detach(10);
                        TaskScheduler.serial(new Task<String>() {
                            @Override
                            public String onExecute() throws InterruptedException {
                                TimeMeasurer.enter(dnsTag);
                                List<String> ipList = LLCQosDns.query(host, new IFailure() {
                                    @Override
                                    public void onError(int i, String errMsg) {
                                        qosBuilder.dnsRet = errMsg;
                                    }
                                });
                                qosBuilder.dnsTime = TimeMeasurer.leave(dnsTag, true);
                                if (ipList != null) {
                                    qosBuilder.dnsRet = StringUtil.join(ipList, ",");
                                }
                                subProgressForHttpDns.increase(10);
                                return null;
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                qosBuilder.dnsTime = TimeMeasurer.leave(dnsTag);
                                qosBuilder.dnsRet = error.toString();
                                subProgressForHttpDns.increase(10);
                            }

                            @Override
                            public void onCancel() {
                                qosBuilder.dnsTime = TimeMeasurer.leave(dnsTag);
                                qosBuilder.dnsRet = "timeout";
                                subProgressForHttpDns.increase(10);
                            }
                        });

                        // "send_type" and "resp_type" are required and throw when absent, after
                        // the DNS task is already queued. "send" and "http_content_type" are
                        // optional and become null.
                        final String sendType = task.getString("send_type");
                        final String contentData = task.has("send") ? task.getString("send") : null;
                        final String contentType = task.has("http_content_type") ? task.getString("http_content_type") : null;
                        final String acceptType = task.getString("resp_type");

                        qosBuilder.sendType = sendType;

                        final String httpCommTag = addr + RandomUtil.random(5);
                        final int httpTimeout = timeout;
                        final ProgressUtil subProgressForHttpComm = rootProgress.detach(10);
                        TaskScheduler.serial(new Task<String>() {
                            @Override
                            public String onExecute() throws InterruptedException {
                                TimeMeasurer.enter(httpCommTag);
                                LLCQosHttp.check(addr,
                                        sendType,
                                        contentData,
                                        contentType,
                                        acceptType,
                                        httpTimeout,
                                        new IResponse() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        qosBuilder.respTime = TimeMeasurer.leave(httpCommTag);
                                        qosBuilder.httpData = (String) result;
                                        // Success always records code 200, whatever the server
                                        // actually sent. The error path records errNumber as the
                                        // code.
                                        qosBuilder.httpCode = 200;
                                        subProgressForHttpComm.increase(10);
                                    }

                                    @Override
                                    public void onError(int errNumber, String errString) {
                                        qosBuilder.respErr = errString;
                                        qosBuilder.respTime = TimeMeasurer.leave(httpCommTag);
                                        qosBuilder.httpCode = errNumber;
                                        subProgressForHttpComm.increase(10);
                                    }
                                });
                                return null;
                            }
                            @Override
                            public void onFailure(Throwable error) {
                                // A thrown exception sets respErr and respTime but leaves httpCode
                                // untouched.
                                qosBuilder.respErr = error.toString();
                                qosBuilder.respTime = TimeMeasurer.leave(httpCommTag);
                                subProgressForHttpComm.increase(10);
                            }
                        });

                        break;
                    }
                    // Unknown types queue no checks, but the trace-route below still runs, for
                    // whatever host traceadds holds from an earlier entry ("" before any entry).
                    default:
                        break;
                }

                // Count of one, released by the trace-route callback, by onCancel, or right away
                // when the cached output is reused.
                final CountDownLatch mDoneSignal = new CountDownLatch(1);
                // Every entry that reaches this point takes a trace-route slice, whether the
                // output is fresh or reused.
                final ProgressUtil subProgressForTraceRoute = rootProgress.detach(10);

                // Copied into a final local so the queued task keeps this entry's host even if
                // traceadds changes later.
                final String traceHost = traceadds;
                if(!traceRouteHost.equals(traceHost)){
                    TaskScheduler.serial(new Task<String>() {
                        @Override
                        public String onExecute() throws InterruptedException {
                            TimeMeasurer.enter(traceHost + RandomUtil.random(5));
                            traceRouteHost = traceHost; //把这次进行traceroute的地址存起来，避免tcp udp http https多次traceroute同一个地址
                            LLCQosTraceRoute.check(traceHost, 60 ,new IResponse(){
                                @Override
                                public void onError(int errNumber,String errString) {
                                    // After cancellation the late callback writes nothing;
                                    // onCancel has already recorded "timeout" and released the
                                    // latch.
                                    if (isCanceled()) return;
                                    qosBuilder.isTraceRouteTag = true;
                                    // Errors also update tempTraceRouteContext, so a later entry
                                    // for the same host copies this error text.
                                    qosBuilder.traceRouteData = "error :" + errString;
                                    tempTraceRouteContext = qosBuilder.traceRouteData;
                                    subProgressForTraceRoute.increase(10);
                                    mDoneSignal.countDown(); //traceroute 计数

                                }
                                @Override
                                public void onSuccess(Object result) {
                                    if (isCanceled()) return;
                                    isTraceRouteTag = true;
                                    tempTraceRouteContext = (String)result;
                                    qosBuilder.isTraceRouteTag = true;
                                    qosBuilder.traceRouteData = (String)result;
                                    subProgressForTraceRoute.increase(10);
                                    mDoneSignal.countDown(); //traceroute 计数
                                }}
                            );
                            // The trace calls back from its own thread; waiting here lets the
                            // task timeout cancel a trace that is slow or never calls back.
                            mDoneSignal.await();
                            return null;
                        }
                        @Override
                        public void onCancel() {
                            // Caches the host together with "timeout", so a following entry for
                            // the same host reuses "timeout" instead of tracing again.
                            traceRouteHost = traceHost;
                            tempTraceRouteContext = "timeout";
                            qosBuilder.isTraceRouteTag = true;
                            qosBuilder.traceRouteData = "timeout";
                            subProgressForTraceRoute.increase(10);
                            mDoneSignal.countDown();
                        }
                    },60 * 1000);
                }else{
                    // Reuse path: the cached text is copied and the latch is released at once, so
                    // the wait below returns immediately.
                    qosBuilder.isTraceRouteTag = true;
                    qosBuilder.traceRouteData = tempTraceRouteContext;
                    subProgressForTraceRoute.increase(10);   //直接记数
                    mDoneSignal.countDown();
                }

                // Keeps at most one entry's trace-route in flight. The return value is ignored, so
                // after 200 s the loop moves on even if the latch was never released.
                mDoneSignal.await(200, TimeUnit.SECONDS); //阻塞住线程进行traceroute
                index++;

            } catch (Exception ex) {
                // The exception only skips the rest of this entry. Tasks already queued for it
                // still run and fill the builder.
                LOG.error(TAG, ex.toString());
            }
        }
        // Queued after every entry's tasks, so it runs after the serial steps queued before it,
        // and its onSuccess delivers the result.
        TaskScheduler.serial(new Task<String>() {
            @Override
            public String onExecute() throws InterruptedException {
                // Adds the last 10 points to the root progress before the result is delivered.
                rootProgress.increase(10);
                // Only the current run clears the queue and resets the trace-route cache. A run
                // that a newer one has replaced leaves them for the newer run.
                if (mRootProgress.get() == rootProgress) {
                    TaskScheduler.clearAllSerialTasks(false);
                    traceRouteHost = "";
                    tempTraceRouteContext = "";
                }
                return null;
            }

            @Override
            public void onSuccess(String message) {
                // Goes through the current callback, so after cancelDiagnose the built response
                // reaches the no-op.
                mAtomicProgress.get().onComplete(response.build());
            }

            @Override
            public void onFailure(Throwable error) {
                // Failure of this last task is reported with error code 80 and the exception text.
                mAtomicProgress.get().onError(80,error.toString());
            }
        });
    }

    /**
     * Host chosen by the current entry for trace-route. It is shared across entries and copied for
     * the queued trace-route task.
     */
    private String traceadds = "";
}
