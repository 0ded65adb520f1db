/**
 * Small integer helpers; absolute turns negative status codes into message-array indexes, e.g. -3
 * becomes 3.
 */
class MoreMath {
	public static int min(int num1, int num2) {
		if (num1 < num2) 
			return num1; 
		else 
			return num2; 
	}
	
	public static int absolute(int number) {
		if (number < 0)
			return (number * -1); 
		else 
			return number; 
	}
}
