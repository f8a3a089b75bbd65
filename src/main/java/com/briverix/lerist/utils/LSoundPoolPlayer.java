package com.briverix.lerist.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * 快速声音轻便使用类，具体用法如下：
 * <p/>
 * 1. 创建播放类对象，格式如下：
 * LSoundPoolPlayer mLSoundPoolPlayer = new LSoundPoolPlayer(mContext,R.raw.voice_one,R.raw.voice_two);
 * new LSoundPoolPlayer(mContext,int...);
 * 2. 播放，有播放指定项和播放所有两种方法
 * mLSoundPoolPlayer.play(int...);
 */
public class LSoundPoolPlayer
{

    // 容纳音频文件的容器
    private HashMap<Integer, Integer> sounds;
    // 使用SoundPool播放音频
    private SoundPool sp;

    /**
     * 构造函数
     * 1、提前创建多个音效
     * new LSoundPoolPlayer(mContext,R.raw.voice1,R.raw.voice2,...);
     *
     * @param context
     * @param args    注册的音效文件
     */
    public LSoundPoolPlayer(Context context, int... args)
    {
        // 最多同时播放10个音频流
        sp = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
        // 初始化sounds
        sounds = new HashMap<Integer, Integer>();
        // 为sound加入音频文件
        for (int i : args)
        {
            // Maps the resource id to the SoundPool sample id. Loading is asynchronous, so playing
            // right after construction may produce no sound.
            sounds.put(i, sp.load(context, i, 1));
        }
    }

    /**
     * 播放
     * 1、指定播放一个音效
     * mLSoundPoolPlayer.play(R.raw.voice_one);
     * 2、指定播放多个音效
     * mLSoundPoolPlayer.play(R.raw.voice1,R.raw.voice2,...);
     * 3、播放所有，注册过的所有音效
     * mLSoundPoolPlayer.play();
     *
     * @param rawId 加载的音效文件
     */
    public void play(int... rawId)
    {
        if (sp != null && !sounds.isEmpty())
        {
            // A null or empty argument list plays every registered sound.
            if (rawId != null && rawId.length >= 1)
            {
                for (int i : rawId)
                {
                    // Each id must have been registered in the constructor; otherwise sounds.get
                    // returns null and unboxing it throws.
                    sp.play(sounds.get(i), 1, 1, 0, 0, 1);
                }
            }
            else
            {
                for (Integer key : sounds.keySet())
                {
                    sp.play(sounds.get(key), 1, 1, 0, 0, 1);
                }
            }
        }
    }

    /**
     * 释放SoundPool，之后不再播放
     */
    public void release()
    {
        sp.release();
    }
}
