/*
 * Checks that UserDao keeps contacts per role. After a teacher signs in, the role P and role T
 * lists come back separately, keyed by user id, with name, numeric id and role intact, and the
 * unfiltered list holds all four. Saving a one-user P list then shrinks only that role.
 */
package com.easemob.im.db;

import static org.junit.Assert.assertEquals;

import com.lannovik.school.LannovikApplication;
import com.lannovik.school.ServerTestCase;
import com.lannovik.school.domain.User;

import java.util.Collections;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;

public class UserDaoTest extends ServerTestCase {

	@Test
	public void keepsStudentsAndTeachersApartByRole() {
		signIn("teacher1", "123456"); // saves both lists through UserDao
		UserDao dao = new UserDao(LannovikApplication.getInstance());
		Map<String, User> students = dao.getContactList("P");
		Map<String, User> teachers = dao.getContactList("T");
		// TreeSet sorts the keys so the comparison does not depend on the map's order.
		assertEquals("[p201, p202]", new TreeSet<String>(students.keySet()).toString());
		assertEquals("[t101, t102]", new TreeSet<String>(teachers.keySet()).toString());
		assertEquals("李老师", teachers.get("t102").getName());
		assertEquals(102, teachers.get("t102").getId());
		assertEquals("P", students.get("p201").getRole());
		// Four is the two students plus the two teachers.
		assertEquals(4, dao.getContactList().size());

		// saving one role's list replaces that list only
		User one = students.get("p202");
		dao.saveContactList(Collections.singletonList(one), "P");
		assertEquals("[p202]", new TreeSet<String>(dao.getContactList("P").keySet()).toString());
		assertEquals(2, dao.getContactList("T").size());
	}
}
