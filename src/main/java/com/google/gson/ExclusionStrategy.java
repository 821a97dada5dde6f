package com.google.gson;

public interface ExclusionStrategy
{
  /**
   * Returning true leaves the field out of serialization and deserialization.
   */
  public abstract boolean shouldSkipField(FieldAttributes paramFieldAttributes);

  public abstract boolean shouldSkipClass(Class<?> paramClass);
}
