// Stand-in for the IMPACT core utilities (fr.cea.impact.core.utils.collection), not served by any registry.
package fr.cea.impact.core.utils.collection;

import fr.cea.impact.core.utils.maths.MathUtil;

import java.util.List;

public class CollectionUtil
{
	/** The indices of a list, in order. */
	public static Iterable<Integer> rangeOver(List<?> list)
	{
		return MathUtil.count(list.size());
	}
}
