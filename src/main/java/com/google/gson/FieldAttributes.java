package com.google.gson;

import com.google.gson.internal.$Gson$Preconditions;

import java.lang.reflect.Field;

public final class FieldAttributes
{
  private final Field field;

  public FieldAttributes(Field field)
  {
    // A null field is rejected here, so field is never null afterwards.
    $Gson$Preconditions.checkNotNull(field);

    this.field = field;
  }
}
