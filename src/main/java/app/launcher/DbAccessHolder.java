package app.launcher;

public final class DbAccessHolder
{
	private static DbAccessHolder dbAccessHolder;
	
	//local database store
	private DatabaseWrapper store;

	public static synchronized DbAccessHolder getInstance() {
		if (dbAccessHolder == null) {
			dbAccessHolder = new DbAccessHolder();
		}

		return dbAccessHolder;
	}
	
	private DbAccessHolder() {
		store = ComponentFactory.getComponent(WidgetService.class).getStore();
	}
	
}
