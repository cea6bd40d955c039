// Stand-in for the platform's FilterCondition (to be completed by issue 6).
package kd.bos.entity.filter;

public class FilterCondition {
}
