import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;

/** Runs each test method on a fresh start of the phone: the test class in a class loader of its own. */
public class FreshPhone extends BlockJUnit4ClassRunner
{
	public FreshPhone(Class<?> test) throws InitializationError
	{
		super(test);
	}

	@Override
	protected Statement methodInvoker(final FrameworkMethod method, Object test)
	{
		return new Statement()
		{
			@Override
			public void evaluate() throws Throwable
			{
				Phone.runFresh(method.getDeclaringClass(), method.getName(), null, true);
			}
		};
	}
}
