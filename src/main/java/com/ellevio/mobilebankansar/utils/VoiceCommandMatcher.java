/*
 * Maps spoken phrases from a speech recognizer to app voice commands by checking each phrase
 * against fixed lists of accepted spellings and common misrecognitions. A lazily created singleton
 * builds one list of WordProcessorBean entries, each pairing a command key with its accepted
 * variants. findMatchingCommandId walks the caller's commands, finds the entries whose key equals
 * each command's text, and returns the id of the first command that has a variant exactly equal to
 * one of the phrases. The word list is filled once in the constructor and only read afterward.
 */
package com.ellevio.mobilebankansar.utils;

import com.ellevio.mobilebankansar.model.VoiceCommandBean;
import com.ellevio.mobilebankansar.model.WordProcessorBean;

import java.util.ArrayList;
import java.util.List;

public class VoiceCommandMatcher {

    /**
     * Holds the single shared matcher; it is created on the first getInstance call and reused from
     * then on.
     */
    private static VoiceCommandMatcher instance;

    /**
     * Each entry's command key must equal the command text carried by a VoiceCommandBean, or its
     * variants are never consulted during matching.
     */
    private List<WordProcessorBean> wordProcessors;

    /**
     * Entries are only ever added here. Their order does not decide which command wins, because
     * matching iterates the caller's command list in the outer loop. If two entries shared a key,
     * the variants of both would be checked for that command.
     */
    private VoiceCommandMatcher(){

        wordProcessors = new ArrayList<>();

        // Variants include split and spaced forms of the same word, so a recognizer that inserts
        // or drops a space still matches.
        WordProcessorBean processorBean = new WordProcessorBean("درباره", new String[]{"درباره" , "در باره" , "درباره ی" , "در بار ه"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("نظرات", new String[]{"نظرات" , "نظرات"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("تغییرات", new String[]{"تغییرات" , "تغیرات"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("شعب", new String[]{"شعب" , "شعر"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("راهنما", new String[]{"راهنما"});
        wordProcessors.add(processorBean);

        // Several spacing forms of one phrase are listed, since matching compares whole strings
        // and would treat each form as a different phrase.
        processorBean = new WordProcessorBean("کارت ها", new String[]{"کارت ها" , "کارتها" , "کارت‌ها"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("کارت به کارت" , new String[]{"کارت به کارت" , "کارت‌به‌کارت" , "کارتی","انتقال کارتی"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("شارژ", new String[]{"شارژ"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("قبض", new String[]{"قبض" , "قبر" , "قدس" , "قبوض"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("اقساط", new String[]{"اقساط" , "اقصاط" , "اقتصاد" , "رقصات"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("جرائم", new String[]{"جرائم" , "جرایم" , "جراحی"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("بسته" , new String[]{"بسته" , "پسته" , "دسته", "خسته", "هسته"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("طرح ها", new String[]{"طرح ها" , "طرحها" , "طرح‌ها" , "تره ها" , "تنها"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("بایگانی" , new String[]{"بایگانی" , "رایگانی" , "گلدانی" , "کاردانی"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("ورود" , new String[]{"ورود" , "سرود" , "زرود" ,"درود" , "زورو"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("پیشخوان" , new String[]{"پیشخوان" , "پیش خوان"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("سپرده", new String[]{"سپرده" , "سپرد ه" , "پرده" , "سه پرده" , "ستوده"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("کارت" , new String[]{"کارت" , "تارت", "کار ت" , "پارت"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("تسهیلات" , new String[]{"تسهیلات" , "تحصیلات"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("عادی", new String []{"عادی" , "بادی" , "ادی" , "عبدی" , "دی","انتقال"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("پایا" , new String[]{"پایا" , "پایان" , "پایه"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("ساتنا" , new String[]{"ساتنا" , "سادنا", "سدنا" , "دنا" , "سانا", "ساتینا"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("مستمر" , new String[]{"مستمر", "مجتمع" , "مستند"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("گزارشات" , new String[]{"گزارشات"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("افتتاح حساب" , new String[]{"افتتاح حساب" , "افتتاح سب" , "افتتاح سال"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("شارژ مستقیم" , new String[]{"شارژ مستقیم" , "شارژمستقیم"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("کد شارژ" , new String[]{"کد شارژ" , "کد شارژ ی" , "کد شارژ ای" , "کد شارژ را"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("خیریه", new String[]{"خیریه","خیلیه"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("خدمات کارت", new String[]{"خدمات کارت", "خدمات قارچ"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("مدیریت", new String[]{"مدیریت"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("مقاصد", new String[]{"مقاصد", "مغازه" , "حواست", "مقایسه","مقاله"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("پیام", new String[]{"پیام"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("تنظیمات", new String[]{"تنظیمات" , "تنضیمات"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("شبا", new String[]{"شبا"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("شناسه", new String[]{"شناسه"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("چک", new String[]{"چک" , "کیک" , "کک", "تک", "جک"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("چت بات", new String[]{"چت بات" , "چت باکس" , "چت پت" , "چت پک" , "چت بت"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("انسداد", new String[]{"انسداد" , "سداد" , "سجاد"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("عوارض", new String[]{"آزادراه ها" , "عوارض" ,"آزادراه", "آزاد راه"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("مدیریت قبوض" , new String[]{"مدیریت قبوض" , "مدیریت قبوض","مدیریتِ قبوض"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("مخاطبین", new String[]{"مخاطبین","مخاطب این"});
        wordProcessors.add(processorBean);

        // The key is not the first variant, but matching reads only the variant array, so the key
        // merely has to equal the command text.
        processorBean = new WordProcessorBean("ربات پاسخگو", new String[]{"ربات" , "رباط", "ربات ها", "روبات" ,"ربات پاسخگو","ربات پاسخ گو","رباط پاسخگو","ربات پاسخگو","ربات پاسخ‌گو"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("خلافی", new String[]{"خلافی"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("صیاد" , new String[]{"صیادی","شیادی","صیاد ای","چک های صیادی","چکهای صیادی","سامانه صیاد","صیاد","شهیاد","شیاد","سیاد"});
        wordProcessors.add(processorBean);

        processorBean = new WordProcessorBean("یادآور" , new String[]{"یادآور","یاداور","یاد آور","یادآور شد","یاد آور شد",
                "تقویم","تقویم یادآور","تقویم یاداور","تقویم یاد آور","تقویم یاد‌آور","تقویم یادآور شد"});
        wordProcessors.add(processorBean);
    }

    /**
     * synchronized keeps two threads from both seeing a null instance and building two matchers.
     */
    public synchronized  static VoiceCommandMatcher getInstance(){
        if (instance == null)
            instance = new VoiceCommandMatcher();
        return instance;
    }

    // Returns the id of the first command whose known spellings contain one of the recognized phrases, or -1.
    public int findMatchingCommandId(List<VoiceCommandBean> allCommands , List<String> searchItems){

        // Every recognized phrase is logged before matching. A null phrase list throws here,
        // before any command is checked.
        for (String ss : searchItems){
            AppUtils.logDebug(ss);
        }

        // The caller's command order decides the winner. If two commands each have a variant among
        // the phrases, the earlier command in allCommands is returned, whatever order the phrases
        // come in.
        for (VoiceCommandBean commandBean : allCommands) {
            for (WordProcessorBean tempWordProcessorBean : wordProcessors)
                if (tempWordProcessorBean.getCommand().equals(commandBean.getCommand())){
                    for (String searchItem : searchItems) {
                        String[] similarWords = tempWordProcessorBean.getSimilarWords();
                        for (String similarWord : similarWords){
                            // The comparison is exact and case-sensitive, with no trimming and no
                            // substring search. For example, if a command has key "قبض" and id 7,
                            // and the phrases include "قبر", this returns 7. A phrase with an
                            // extra trailing space would not match.
                            if (searchItem.equals(similarWord))
                                return commandBean.getId();
                        }
                    }
                }
        }

        // Reached when nothing matches, including when either list is empty or a command's text
        // matches no entry's key.
        return -1;
    }
}
