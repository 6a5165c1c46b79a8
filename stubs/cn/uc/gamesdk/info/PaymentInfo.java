// Stand-in for the closed UC game SDK jar: what a charge is for.
package cn.uc.gamesdk.info;

public class PaymentInfo
{
	boolean allowContinuousPay;
	String customInfo, roleId, roleName, grade;

	public void setAllowContinuousPay(boolean allow) { allowContinuousPay = allow; }
	public void setCustomInfo(String info) { customInfo = info; }
	public void setRoleId(String id) { roleId = id; }
	public void setRoleName(String name) { roleName = name; }
	public void setGrade(String g) { grade = g; }

	@Override
	public String toString()
	{
		return "role=" + roleId + "/" + roleName + " grade=" + grade + " custom=" + customInfo;
	}
}
