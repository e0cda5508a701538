/*
 * LitePal row tracking one upload or download task: its direction in LoadType, its state in
 * Status, byte counts and progress, upload tokens and keys, thumbnail and video data, and flags
 * about local files. The LOADTYPE_* and STATUS_* constants are the only values this class defines
 * for those two fields, though the setters accept any int. Path getters turn null into an empty
 * string, and setDuration keeps DurationStr in step with Duration. The other fields are plain
 * storage for whatever code drives the transfer.
 */
package com.bridatec.album.hdata;

import android.text.TextUtils;

import com.bridatec.album.hutil.AppUtils;

import org.litepal.crud.LitePalSupport;

public class LoadInfohForDB extends LitePalSupport {
    private int Id;
    private int FileID;
    private int FolderID;
    private int PicType;
    private String FileName;
    private String FilePath = "";
    /**
     * Total bytes; together with CurrentSize it describes how far the task has got, e.g. 512 of
     * 2048 is a quarter, but Progress is set separately and is not derived from them here.
     */
    private long Size;//文件总大小
    /**
     * LoadType holds one of these two values.
     */
    public static final int LOADTYPE_UPLOAD = 1;//上传
    public static final int LOADTYPE_DOWN = 2;//下载
    private int LoadType;//1/2{上传/下载}
    public static final int STATUS_WAITTING = 1;//等待
    public static final int STATUS_LOADING = 2;//上传/下载中
    public static final int STATUS_PAUSE = 3;//暂停
    public static final int STATUS_FAILED = 4;//上传/下载失败
    /**
     * There is no status 5, so code should compare against these constants rather than rely on a
     * contiguous range.
     */
    public static final int STATUS_COMPLETE = 6;//上传/下载完成
    /**
     * Separate states for the local encryption and decryption phases, apart from the transfer
     * states above.
     */
    public static final int STATUS_ENCRYPTING = 7;//加密中
    public static final int STATUS_DECRYPTING = 8;//解密中

    private int Status;//见上面的 STATUS_* 常量
    /**
     * Set directly by callers; nothing here bounds it or ties it to CurrentSize and Size.
     */
    private int Progress;
    private long CurrentSize;//当前大小
    private String UploadSpeed;//上传速度
    private String FailedReason;
    private String upTokenID;//上传凭证
    private String QiuNiuKey;//七牛key
    private String UpTokenPic;//照片七牛凭证
    private String UpTokenVideo;//视频七牛凭证
    private boolean Thumb_Success;//缩略图是否成功
    /**
     * Starts empty; getFileEncryptPath also replaces null with an empty string.
     */
    private String FileEncryptPath="";//加密后的文件路径
    private String Thumb_QiuNiuKey;//缩略图七牛key
    private int Duration; //视频时长
    private String DurationStr; //视频时长
    private long CreateTime;
    private String VideoPicPath;
    /**
     * These three flags are independent; nothing in this class keeps them consistent with one
     * another.
     */
    private boolean IsMustDelLocalPath;//是否必须删除本地文件
    private boolean IsDelLocalPic;//是否删除本地图片
    private boolean IsOnlyAppCache;//是否只存APP缓存

    public long getCreateTime() {return CreateTime;}

    public long getCurrentSize() {return CurrentSize;}

    public int getDuration() {return Duration;}

    public String getDurationStr() {return DurationStr;}

    public String getFailedReason() {return FailedReason;}

    /**
     * Null or empty becomes an empty string, which is written back to the field.
     */
    public String getFileEncryptPath() {
        if (TextUtils.isEmpty(FileEncryptPath)) {
            FileEncryptPath = "";
        }
        return FileEncryptPath;
    }

    public int getFileID() {return FileID;}

    public String getFileName() {return FileName;}

    /**
     * Same null-to-empty rule as getFileEncryptPath.
     */
    public String getFilePath() {
        if (TextUtils.isEmpty(FilePath)) {
            FilePath = "";
        }
        return FilePath;
    }

    public int getFolderID() {return FolderID;}

    public int getId() {return Id;}

    public int getLoadType() {return LoadType;}

    public int getPicType() {return PicType;}

    public int getProgress() {return Progress;}

    public String getQiuNiuKey() {return QiuNiuKey;}

    public long getSize() {return Size;}

    public int getStatus() {return Status;}

    public String getThumb_QiuNiuKey() {return Thumb_QiuNiuKey;}

    public String getUpTokenID() {return upTokenID;}

    public String getUpTokenPic() {return UpTokenPic;}

    public String getUpTokenVideo() {return UpTokenVideo;}

    public String getUploadSpeed() {return UploadSpeed;}

    public String getVideoPicPath() {return VideoPicPath;}

    public boolean isDelLocalPic() {return IsDelLocalPic;}

    public boolean isMustDelLocalPath() {return IsMustDelLocalPath;}

    public boolean isOnlyAppCache() {return IsOnlyAppCache;}

    public boolean isThumb_Success() {return Thumb_Success;}

    public void setCreateTime(long createTime) {CreateTime = createTime;}

    public void setCurrentSize(long currentSize) {CurrentSize = currentSize;}

    public void setDelLocalPic(boolean delLocalPic) {IsDelLocalPic = delLocalPic;}

    /**
     * Fills DurationStr from Duration divided by 1000 in integer division, so 61999 becomes 61
     * before AppUtils.formatDuration; a later setDurationStr call can replace it, after which the
     * two fields disagree.
     */
    public void setDuration(int duration) {
        Duration = duration;
        DurationStr = AppUtils.formatDuration(duration / 1000);
    }

    public void setDurationStr(String durationStr) {DurationStr = durationStr;}

    public void setFailedReason(String failedReason) {FailedReason = failedReason;}

    public void setFileEncryptPath(String fileEncryptPath) {FileEncryptPath = fileEncryptPath;}

    public void setFileID(int fileID) {FileID = fileID;}

    public void setFileName(String fileName) {FileName = fileName;}

    public void setFilePath(String filePath) {FilePath = filePath;}

    public void setFolderID(int folderID) {FolderID = folderID;}

    public void setId(int id) {Id = id;}

    public void setIsMustDelLocalPath(boolean isMustDelLocalPath) {IsMustDelLocalPath = isMustDelLocalPath;}

    public void setLoadType(int loadType) {LoadType = loadType;}

    public void setOnlyAppCache(boolean onlyAppCache) {IsOnlyAppCache = onlyAppCache;}

    public void setPicType(int picType) {PicType = picType;}

    public void setProgress(int progress) {Progress = progress;}

    public void setQiuNiuKey(String qiuNiuKey) {QiuNiuKey = qiuNiuKey;}

    public void setSize(long size) {Size = size;}

    /**
     * No check against the STATUS_* constants.
     */
    public void setStatus(int status) {Status = status;}

    public void setThumb_QiuNiuKey(String thumb_QiuNiuKey) {Thumb_QiuNiuKey = thumb_QiuNiuKey;}

    public void setThumb_Success(boolean thumb_Success) {Thumb_Success = thumb_Success;}

    public void setUpTokenID(String upTokenID) {this.upTokenID = upTokenID;}

    public void setUpTokenPic(String upTokenPic) {UpTokenPic = upTokenPic;}

    public void setUpTokenVideo(String upTokenVideo) {UpTokenVideo = upTokenVideo;}

    public void setUploadSpeed(String uploadSpeed) {UploadSpeed = uploadSpeed;}

    public void setVideoPicPath(String videoPicPath) {VideoPicPath = videoPicPath;}
}
