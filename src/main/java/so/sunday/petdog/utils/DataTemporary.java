/*
 * Holds process-wide static references to three data-access objects so screens can share them;
 * each starts null until other code assigns it, and nothing here resets them.
 */
package so.sunday.petdog.utils;

import so.sunday.petdog.dao.BusinessDetailsDao;
import so.sunday.petdog.dao.FindBusinessesDao;
import so.sunday.petdog.dao.FindBusinessesGoodsDao;

/**
 * 数据临时类，该类中的数据会在该程序活着的时候一直存在
 *
 */
public class DataTemporary {
    public static BusinessDetailsDao BusinessDetailsDao = null;//商家详情dao
    public static FindBusinessesDao FINDBUSINESSESDAO = null;//获取商家列表
    public static FindBusinessesGoodsDao findBusinessesGoodsDao = null;//获取商家物品

}
