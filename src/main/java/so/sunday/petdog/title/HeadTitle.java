package so.sunday.petdog.title;

/**
 * 自定义标准的顶部标题部分
 */
public class HeadTitle {
}
