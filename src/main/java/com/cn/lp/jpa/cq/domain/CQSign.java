package com.cn.lp.jpa.cq.domain;

import com.cn.lp.jpa.cq.CQLogicalType;
import com.cn.lp.jpa.cq.CQOrderType;
import com.cn.lp.jpa.cq.utils.JSONAide;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

/**
 * 标签
 *
 */
public class CQSign {
    /**
     * Builds a text signature of a query. Conditions and sort keys keep their call order: and/or
     * fold left to right, and an earlier sort key comes before a later one.
     */
    private Class<?> fromClass;
    private List<CQSignItem> itemList = new ArrayList<>();
    private List<CQOrderSign> orderList = new ArrayList<>();

    public CQSign(Class<?> fromClass) {
        this.fromClass = fromClass;
    }


    public void markOrder(CQField field, CQOrderType orderType) {
        orderList.add(CQOrderSign.of(field, orderType));
    }

    /**
     * 标记块
     *
     * @param logicalType 逻辑类型
     * @param non         是否是非
     * @param begin       true: 起始; false: 结束
     */
    public void markBlock(CQLogicalType logicalType, boolean non, boolean begin) {
        itemList.add(CQBlockSign.of(logicalType, non, begin));
    }

    public void markCondition(CQLogicalType logicalType, boolean non, String condition, CQField field) {
        // Condition text is an optional "!", the condition name, then "#F(field)". For example,
        // non=true, "eq" and field age give "!eq#F(age)".
        itemList.add(CQConditionSign.of(logicalType, (non ? "!" : "") + condition + "#F(" + field.getName() + ")"));
    }

    public void markCondition(CQLogicalType logicalType, boolean non, String condition,
                              CQField field1, CQField field2) {
        itemList.add(CQConditionSign.of(logicalType, (non ? "!" : "") + condition +
                "#F(" + field1.getName() + "):F(" + field2.getName() + ")"));
    }

    public void markCondition(CQLogicalType logicalType, boolean non, String condition,
                              CQField field1, Object data) {
        // The value is written with JSONAide.toJson, so values that serialize to the same JSON
        // give the same signature.
        itemList.add(CQConditionSign.of(logicalType, (non ? "!" : "") + condition +
                "#F(" + field1.getName() + "):" + JSONAide.toJson(data)));
    }

    public void markBetween(CQLogicalType logicalType, boolean non,
                            CQField field, Object data1, Object data2) {
        // Form is "between#F(field):" followed by both JSON values joined by "-".
        itemList.add(CQConditionSign.of(logicalType, (non ? "!" : "") + "between" +
                "#F(" + field.getName() + "):" + JSONAide.toJson(data1) + "-" + JSONAide.toJson(data2)));
    }

    /**
     * 递归创建块签名
     */
    private String createBlock(Deque<CQSignItem> items) {
        // Consumes items up to and including the matching end marker, and recurses on nested begin
        // markers. An empty block returns null. A block with one entry returns that entry
        // unwrapped. Larger blocks return their entries joined by "-" inside "|...|". If the
        // deque runs out first, it returns the join without bars.
        CQSignItem item = items.pollFirst();
        List<String> list = new ArrayList<>();

        while (item != null) {
            if (item instanceof CQBlockSign) {
                if (!((CQBlockSign) item).isStart()) {
                    //不是起始标记,则返回
                    if (list.size() > 1) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("|");
                        sb.append(Joiner.on("-").join(list));
                        sb.append("|");
                        return sb.toString();
                    } else if (list.size() == 1) {
                        return list.get(0);
                    }
                    return null;
                } else {
                    String content = createBlock(items);
                    if (content != null) {
                        // A block keeps the logical type it joins with, and a negated block gets
                        // a "!". An empty block is dropped, so its negation is lost too.
                        content = item.getLogicalType() + "^" + (((CQBlockSign) item).isNon() ? "!" : "") + content;
                        list.add(content);
                    }
                }
            } else {
                // Inside a block every condition keeps its logical-type prefix, including the
                // first one.
                list.add(item.getLogicalType() + "^" + item.getText());
            }
            item = items.pollFirst();
        }

        return Joiner.on("-").join(list);
    }

    /**
     * 创建签名
     */
    public String createSign() {
        // Works on a copy so itemList is not consumed and createSign can be called again.
        LinkedList<CQSignItem> queue = new LinkedList<>(itemList);
        CQSignItem item = queue.pollFirst();
        List<String> list = new ArrayList<>();
        boolean first = true;
        while (item != null) {
            if (item instanceof CQBlockSign) {
                String content = createBlock(queue);
                if (content != null) {
                    content = (first ? "" : item.getLogicalType() + "^") + (((CQBlockSign) item).isNon() ? "!" : "") + content;
                    list.add(content);
                    first = false;
                }
            } else {
                // Only the first top-level entry drops its logical-type prefix. A non-empty block
                // also counts as the first entry.
                if (first) {
                    list.add(item.getText());
                    first = false;
                } else {
                    list.add(item.getLogicalType() + "^" + item.getText());
                }
            }
            item = queue.pollFirst();
        }

        List<String> orders = new ArrayList<>();
        for (CQOrderSign orderSign : orderList) {
            // Each sort key becomes "F(name)*" followed by the order type's string form.
            orders.add("F(" + orderSign.getField().getName() + ")*" + orderSign.getOrderType());
        }

        // Sort keys are appended after the conditions, so they always come last.
        if (!orders.isEmpty()) {
            list.addAll(orders);
        }
        return Joiner.on(",").join(list);

    }
}
