/*
 * Stand-in for the video-chat SDK (com.bairuitech.anychat) and its server, which no package
 * registry serves. It carries no audio or video. The option setters keep their values; Connect
 * opens a TCP connection to the given address and reports whether it connected, and a connection
 * that the other side closes is reported as a closed link; Login and EnterRoom are answered as
 * accepted; GetOnlineUser lists the other users in the room. The server's part that a test may
 * play is another user entering or leaving a room (onServerUserAtRoom), reported to this client
 * while it is in that room. LeaveRoom, Logout,
 * Release and removeEvent end the session. Events reach the registered event object later on the
 * main thread, as from the SDK.
 */
package com.bairuitech.anychat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnyChatCoreSDK {
    private static final int CONNECT_TIMEOUT = 5000;
    private static final HashMap<Integer, Integer> intOptions = new HashMap<Integer, Integer>();
    private static final HashMap<Integer, String> stringOptions = new HashMap<Integer, String>();
    private static AnyChatCoreSDK instance;

    public AnyChatSensorHelper mSensorHelper = new AnyChatSensorHelper();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AnyChatBaseEvent baseEvent;
    private Socket socket;
    private int userId;
    private int roomId = -1;
    private final HashMap<Integer, List<Integer>> roomUsers = new HashMap<Integer, List<Integer>>();

    public static synchronized AnyChatCoreSDK getInstance(Context context) {
        if (instance == null) {
            instance = new AnyChatCoreSDK();
        }
        return instance;
    }

    public static void SetSDKOptionInt(int optName, int value) {
        intOptions.put(optName, value);
    }

    public static void SetSDKOptionString(int optName, String value) {
        stringOptions.put(optName, value);
    }

    public static int GetSDKOptionInt(int optName) {
        Integer value = intOptions.get(optName);
        return value == null ? 0 : value;
    }

    public void SetBaseEvent(AnyChatBaseEvent event) {
        baseEvent = event;
    }

    public void removeEvent(AnyChatBaseEvent event) {
        if (baseEvent == event) {
            baseEvent = null;
        }
    }

    public void InitSDK(int osVersion, int flags) {
    }

    private interface Event {
        void send(AnyChatBaseEvent event);
    }

    private void post(final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (baseEvent != null) {
                    event.send(baseEvent);
                }
            }
        });
    }

    public void Connect(final String ip, final int port) {
        new Thread() {
            @Override
            public void run() {
                final Socket connection = new Socket();
                try {
                    connection.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
                } catch (IOException e) {
                    post(new Event() {
                        public void send(AnyChatBaseEvent event) {
                            event.OnAnyChatConnectMessage(false);
                        }
                    });
                    return;
                }
                socket = connection;
                post(new Event() {
                    public void send(AnyChatBaseEvent event) {
                        event.OnAnyChatConnectMessage(true);
                    }
                });
                watchLink(connection);
            }
        }.start();
    }

    /** Reads until the server closes the link, then reports it unless the client closed it. */
    private void watchLink(Socket connection) {
        try {
            InputStream in = connection.getInputStream();
            while (in.read() != -1) {
                // the stand-in's server sends nothing that needs reading
            }
        } catch (IOException ignored) {
        }
        if (socket == connection) {
            socket = null;
            post(new Event() {
                public void send(AnyChatBaseEvent event) {
                    event.OnAnyChatLinkCloseMessage(0);
                }
            });
        }
    }

    public void Login(String userName, String password) {
        userId = Math.abs(userName.hashCode() % 100000) + 1;
        final int loggedIn = socket == null ? -1 : userId;
        post(new Event() {
            public void send(AnyChatBaseEvent event) {
                event.OnAnyChatLoginMessage(loggedIn, loggedIn == -1 ? 1 : 0);
            }
        });
    }

    private synchronized List<Integer> usersOf(int room) {
        if (!roomUsers.containsKey(room)) {
            roomUsers.put(room, new ArrayList<Integer>());
        }
        return roomUsers.get(room);
    }

    public void EnterRoom(final int room, String password) {
        roomId = room;
        final int online = usersOf(room).size() + 1;
        post(new Event() {
            public void send(AnyChatBaseEvent event) {
                event.OnAnyChatEnterRoomMessage(room, 0);
                event.OnAnyChatOnlineUserMessage(online, room);
            }
        });
    }

    public synchronized int[] GetOnlineUser() {
        List<Integer> others = roomId == -1 ? new ArrayList<Integer>() : usersOf(roomId);
        int[] users = new int[others.size()];
        for (int i = 0; i < users.length; i++) {
            users[i] = others.get(i);
        }
        return users;
    }

    /** The server's part: another user enters or leaves a room. */
    public synchronized void onServerUserAtRoom(int room, final int otherUserId, final boolean enter) {
        usersOf(room).remove(Integer.valueOf(otherUserId));
        if (enter) {
            usersOf(room).add(otherUserId);
        }
        if (room == roomId) {
            post(new Event() {
                public void send(AnyChatBaseEvent event) {
                    event.OnAnyChatUserAtRoomMessage(otherUserId, enter);
                }
            });
        }
    }

    public synchronized void LeaveRoom(int room) {
        roomId = -1;
    }

    public void Logout() {
        userId = 0;
        Socket connection = socket;
        socket = null;
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void Release() {
        LeaveRoom(-1);
        Logout();
        baseEvent = null;
    }
}
