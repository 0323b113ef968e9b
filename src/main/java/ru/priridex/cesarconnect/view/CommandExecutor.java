/*
 * Enum singleton whose single constant INSTANCE carries two plain holder classes: Command bundles
 * an Activity, an ExecuteCommandInfo request, an id and a color, and State pairs an id with a
 * color.
 */
package ru.priridex.cesarconnect.view;

import android.app.Activity;

import ru.priridex.cesarconnect.model.request.ExecuteCommandInfo;

public enum  CommandExecutor {
    INSTANCE;

    class Command{
        Activity activity;
        ExecuteCommandInfo command;
        int id;
        int color;
        
        Command(Activity activity, ExecuteCommandInfo command, int id, int color){
            this.activity = activity;
            this.command = command;
            this.id = id;
            this.color = color;
        }
    }
    
    class State{
        int id;
        int color;
        
        State(int id, int color){
            this.id = id;
            this.color = color;
        }
    }
}
