/*
 * Sends commands to the playback server and reads its replies, making a new TCP connection for
 * each command. sendCMD, selectSong, delSong, aheadSong and getSelectedSongs each start a thread
 * that calls connectSocketServer and writes a 1024-byte frame, with the command code in byte 3 and
 * any text from byte 4. They start a SocketThreadForSky on the same socket whenever a reply is
 * expected. That reader fills 1024-byte frames, updates shared GreatValue state such as the
 * selected-song list and the volumes, and notifies activity handlers. Every connect replaces the
 * socketClient field, and a static counter of consecutive failed connects triggers MainActivity's
 * error handler once it passes three.
 */
package cn.com.selnolin.pad12a.service;

import android.os.Message;

import cn.com.selnolin.pad12a.activity.MainActivity;
import cn.com.selnolin.pad12a.activity.SearchSongActivity;
import cn.com.selnolin.pad12a.activity.SelectedSongListActivity;
import cn.com.selnolin.pad12a.activity.SingerSongListActivity;
import cn.com.selnolin.pad12a.activity.SongListActivity;
import cn.com.selnolin.pad12a.value.GreatValue;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * 客户端向socket服务器 请求信息的类，连接一次，用一次
 */
public class SocketClient {

	/** Socket Client */
	public Socket socketClient;

	/** Socket 服务IP */
	String socketServerIP;

	/** Socket 服务端口 */
	int socketServerPort;

	InputStream inputStream;
	InputStream inputStreamForSky;
	OutputStream outputStreamForSky;
	BufferedReader br = null;

	/**
	 * Static, so failures from every instance add up; each successful connect resets it to 0, and
	 * the error handler fires on the fourth consecutive failure and each one after that.
	 */
	private static int socketConnectErrorTimes = 0;

	public SocketClient(String serverIP, int serverPort) {
		socketServerIP = serverIP;
		socketServerPort = serverPort;
	}

	/**
	 * 关闭掉 Socket连接
	 */
	public void disconnectSocketServer() {
		try {
			// connectSocketServer must have run first, because socketClient is null until then.
			socketClient.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 与Socket服务器建立连接
	 * 
	 * @return
	 */
	public boolean connectSocketServer() {

		boolean connectStatus = false;

		try {

			socketClient = new Socket();
			socketClient.getKeepAlive();

			// Waits up to 10 seconds to connect; exceptions are printed, not thrown, and the check
			// below decides the result.
			socketClient.connect(new InetSocketAddress(socketServerIP,
					socketServerPort), 10000);

		} catch (UnknownHostException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		}
		// A failed connect leaves the new socket unconnected, so the result is false.
		if (socketClient.isConnected()) {
			connectStatus = true;
		}
		return connectStatus;
	}

	/**
	 * 判断socket服务器是否已被连接
	 *
	 * @return
	 */
	public boolean isConnected() {
		// Socket.isConnected stays true after close, so this reports whether the current socket
		// ever connected; it is false before any connect and after the error paths set the field
		// to null.
		if(socketClient==null){
			return false;
		} else{
			return socketClient.isConnected();
		}
	}

	private String readFromServer() {
		String received = null;
		try {

			received = br.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return received;
	}

    /**
     * 加伴奏音量
     */
    public byte[] addMusicVolume() {
        byte[] cmds = new byte[1024];
        cmds[3] = (byte) GreatValue.CLIENT_SETVOICE;
        // Byte 5 is the target volume, the current MUSIC_NUM plus 5, so "20" becomes 25. The cast
        // keeps only the low 8 bits, so 255 + 5 = 260 is sent as 4, and a MUSIC_NUM that is not
        // numeric makes parseInt throw.
        cmds[5] = (byte) (Integer.parseInt(GreatValue.MUSIC_NUM) + 5);
        return cmds;
    }

    /**
     * 静音
     */
    public byte[] mute() {
        byte[] cmds = new byte[1024];
        // Only byte 3 is set; the other 1023 bytes stay 0.
        cmds[3] = (byte) GreatValue.CLIENT_SILENCE;
        return cmds;
    }

    /**
     * 减伴奏音量
     */
    public byte[] reduceMusicVolume() {
        byte[] cmds = new byte[1024];
        cmds[3] = (byte) GreatValue.CLIENT_SETVOICE;
        // Mirrors addMusicVolume, so "20" becomes 15; a result below 0 wraps, and 3 - 5 = -2 is
        // sent as 0xFE.
        cmds[5] = (byte) (Integer.parseInt(GreatValue.MUSIC_NUM) - 5);
        return cmds;
    }

    /**
     * 向socket服务器发送命令码
     */
    public void sendCMD(final int cmd) {
        System.out.println("SocketClient.sendCMD(" + cmd + ")");
        // The work runs on a new thread, so this method returns before the command is sent or any
        // failure is known.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    connectSocketServer();
                    if (isConnected()) {
                        socketConnectErrorTimes = 0;
                        OutputStream outputStreamForSky = socketClient.getOutputStream();
                        byte[] cmds;
                        // The two volume codes and the silence code get frames built from the
                        // current state; any other code is placed in byte 3, keeping only its low
                        // 8 bits.
                        if (cmd == GreatValue.MUSIC_VOLUME_UP) {
                            cmds = addMusicVolume();
                        } else if (cmd == GreatValue.MUSIC_VOLUME_DOWN) {
                            cmds = reduceMusicVolume();
                        } else if (cmd == GreatValue.CLIENT_SILENCE) {
                            cmds = mute();
                        } else {
                            cmds = new byte[1024];
                            cmds[3] = (byte) cmd;
                        }

                        outputStreamForSky.write(cmds);
                        System.out.println("cmd=>" + cmd);
                        outputStreamForSky.flush();
                        // these commands expect a reply from the server, so the socket stays open
                        // for the reader; the others close it
                        if (cmd == GreatValue.CLIENT_PLAYLIST
                                || cmd == GreatValue.CLIENT_PLAYSTATUS
                                || cmd == GreatValue.SONG_ACCOMPANY_ORIGINAL
                                || cmd == GreatValue.CLIENT_MUSIC_UP
                                || cmd == GreatValue.CLIENT_MUSIC_DOWN
                                || cmd == GreatValue.CLIENT_MIC_UP
                                || cmd == GreatValue.CLIENT_MIC_DOWN
                                || cmd == GreatValue.CLIENT_PLAYLIST_AHEAD
                                || cmd == GreatValue.CLIENT_PLAYLIST_REMOVE) {
                            SocketThreadForSky socketThreadForSky = new SocketThreadForSky();
                            socketThreadForSky.start();
                        } else {
                            // Closing the socket's output stream also closes the socket.
                            outputStreamForSky.close();
                        }
                    } else {
                        socketConnectErrorTimes += 1;
                        // The counter is shared by all instances, so the fourth failure in a row,
                        // whichever method it comes from, shows the error.
                        if (socketConnectErrorTimes > 3) {
                            MainActivity.showSocketErrorHandler.sendEmptyMessage(0);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including a NumberFormatException from a volume frame, closes
                    // the class fields outputStreamForSky and socketClient if they are set and
                    // then nulls them, so isConnected reports false until the next connect.
                    try {
                        if (outputStreamForSky != null) {
                            outputStreamForSky.flush();
                            outputStreamForSky.close();
                            outputStreamForSky = null;
                        }
                        if (socketClient != null) {
                            socketClient.close();
                            socketClient = null;
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

            }
        }).start();


    }

    /**
     * 点歌
     */
    public void selectSong(final String songID) {
        new Thread(new Runnable() {
            public void run() {
                connectSocketServer();
                if (isConnected()) {
                    socketConnectErrorTimes = 0;
                    try {
                        OutputStream outputStreamForSky = socketClient.getOutputStream();
                        // The reader thread starts before the frame is written, and it takes its
                        // input stream from the socketClient field when it runs.
                        SocketThreadForSky socketThreadForSky = new SocketThreadForSky();
                        socketThreadForSky.start();

                        byte[] cmds = new byte[1024];
                        cmds[3] = (byte) GreatValue.CLIENT_PLAYLIST_ADD;
                        String str = songID + ",";
                        System.out.println("selected songID = " + songID);
                        byte[] temp = str.getBytes();
                        // The song ID plus a trailing comma goes in from byte 4, so "1024" becomes
                        // the bytes of "1024," at 4-8. An ID longer than 1019 bytes does not fit
                        // the 1024-byte frame, and arraycopy then throws.
                        System.arraycopy(temp, 0, cmds, 4, temp.length);
                        outputStreamForSky.write(cmds);
                        System.out.println("cmd=>" + cmds);
                        outputStreamForSky.flush();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    socketConnectErrorTimes += 1;
                    if (socketConnectErrorTimes > 3) {
                        MainActivity.showSocketErrorHandler.sendEmptyMessage(0);
                    }

                }
            }
        }).start();
    }

    /**
     * 删除已点歌曲
     */
    public void delSong(final String songID) {
        new Thread(new Runnable() {
            public void run() {
                // A null or empty ID is skipped without connecting or changing the error count.
                if (songID != null && !songID.isEmpty()) {
                    connectSocketServer();
                    if (isConnected()) {
                        socketConnectErrorTimes = 0;
                        try {
                            OutputStream outputStreamForSky = socketClient.getOutputStream();
                            SocketThreadForSky socketThreadForSky = new SocketThreadForSky();
                            socketThreadForSky.start();

                            byte[] cmds = new byte[1024];
                            cmds[3] = (byte) GreatValue.CLIENT_PLAYLIST_REMOVE;
                            String str = songID + ",";
                            System.out.println("del songID = " + songID);
                            byte[] temp = str.getBytes();
                            System.arraycopy(temp, 0, cmds, 4, temp.length);
                            outputStreamForSky.write(cmds);
                            System.out.println("cmd=>" + cmds);
                            outputStreamForSky.flush();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else {
                        socketConnectErrorTimes += 1;
                        if (socketConnectErrorTimes > 3) {
                            MainActivity.showSocketErrorHandler.sendEmptyMessage(0);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 优先已点歌曲
     */
    public void aheadSong(final String songID) {
        new Thread(new Runnable() {
            public void run() {
                connectSocketServer();
                if (isConnected()) {
                    socketConnectErrorTimes = 0;
                    try {
                        OutputStream outputStreamForSky = socketClient.getOutputStream();
                        SocketThreadForSky socketThreadForSky = new SocketThreadForSky();
                        socketThreadForSky.start();

                        byte[] cmds = new byte[1024];
                        // The frame has the same layout as in selectSong, with the ahead code in
                        // byte 3.
                        cmds[3] = (byte) GreatValue.CLIENT_PLAYLIST_AHEAD;
                        String str = songID + ",";
                        System.out.println("ahead songID = " + songID);
                        byte[] temp = str.getBytes();
                        System.arraycopy(temp, 0, cmds, 4, temp.length);
                        outputStreamForSky.write(cmds);
                        System.out.println("cmd=>" + cmds);
                        outputStreamForSky.flush();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    socketConnectErrorTimes += 1;
                    if (socketConnectErrorTimes > 3) {
                        MainActivity.showSocketErrorHandler.sendEmptyMessage(0);
                    }
                }
            }
        }).start();
    }

    /**
     * 向socket服务器发送获取已点歌曲列表的命令
     */
    public void getSelectedSongs() {

        new Thread(new Runnable() {
            public void run() {
                connectSocketServer();
                if (isConnected()) {
                    socketConnectErrorTimes = 0;
                    try {
                        OutputStream outputStreamForSky = socketClient.getOutputStream();
                        SocketThreadForSky socketThreadForSky = new SocketThreadForSky();
                        socketThreadForSky.start();

                        byte[] cmds = new byte[1024];
                        // Only the code is sent; SocketThreadForSky parses the reply under the
                        // CLIENT_PLAYLIST flag.
                        cmds[3] = (byte) GreatValue.CLIENT_PLAYLIST;
                        outputStreamForSky.write(cmds);
                        System.out.println("cmd=>" + cmds);
                        outputStreamForSky.flush();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    socketConnectErrorTimes += 1;
                    if (socketConnectErrorTimes > 3) {
                        MainActivity.showSocketErrorHandler.sendEmptyMessage(0);
                    }
                }
            }
        }).start();
    }

	/**
	 * 从socket服务器中接受数据的线程
	 */
	public class SocketThreadForSky extends Thread {
		byte[] receive;
		int bytesRead;

		public SocketThreadForSky() {
			// Matches the 1024-byte frame size used by the command methods.
			receive = new byte[1024];
			bytesRead = 0;
		}

		@Override
		public void run() {
			try {
				// Uses the socket from the most recent connect on this SocketClient, read from the
				// field when the thread runs.
				inputStreamForSky = socketClient.getInputStream();

				System.out.println("SocketThreadForSky===>waiting...");
				// Loops until the server closes the connection. Each frame is read whole, however
				// many reads it takes, and has its flag in byte 3.
				while ((bytesRead = inputStreamForSky.read(receive, 0, 1024)) != -1) {
					// If the server closes in the middle of a frame, readFully throws
					// EOFException, which goes to the catch below and closes the socket.
					new DataInputStream(inputStreamForSky).readFully(receive, bytesRead, 1024 - bytesRead);

					System.out.println("received flag = " + (receive[3] & 0xFF));
					int flag = receive[3] & 0xFF;

					// 已点歌曲列表
					if (flag == GreatValue.CLIENT_PLAYLIST) {

						String receiveMessage = new String(receive, 4, 1000,
								"utf-8");
						// The list is the text in bytes 4-1003 with IDs separated by commas, and
						// the last piece, the zero padding after the final comma, is dropped:
						// "12,34,\0..." gives {"12","34"}, and text with no comma gives an empty
						// array.
						String[] menu = receiveMessage.split(",");
						GreatValue.SELECTED_SONGS = new String[menu.length - 1];
						System.arraycopy(menu, 0, GreatValue.SELECTED_SONGS, 0,
								menu.length - 1);

						// Each screen's handler is static and is messaged only when set, so
						// screens that are not open are skipped.
						if (SongListActivity.updateListSongViewHandler != null) {
							SongListActivity.updateListSongViewHandler
									.sendMessage(new Message());
						}
						if (SingerSongListActivity.updateListSingerSongViewHandler != null) {
							SingerSongListActivity.updateListSingerSongViewHandler
									.sendMessage(new Message());
						}

						if (SearchSongActivity.updateListSearchSongViewHandler != null) {
							SearchSongActivity.updateListSearchSongViewHandler
									.sendMessage(new Message());
						}
						if (SelectedSongListActivity.updateListSongViewHandler != null) {
							SelectedSongListActivity.updateListSongViewHandler
									.sendMessage(new Message());
						}

					// 按钮状态（音量、原伴唱）
					} else if (flag == GreatValue.CLIENT_PLAYSTATUS) {

						// Status frame: byte 102 is the track mode, byte 103 the music volume and
						// byte 104 the mic volume, each read unsigned as 0-255.
						int musicVolume = (receive[103] & 0xFF);
						int micVolume = (receive[104] & 0xFF);
						int isTrack = receive[102] & 0xFF;

						// 0 maps to "true" and 1 to "false"; any other value leaves IS_TRACK
						// unchanged.
						if (isTrack == 0) {
							GreatValue.IS_TRACK = "true";
						} else if (isTrack == 1) {
							GreatValue.IS_TRACK = "false";
						}

						System.out.println("socketClient musicVolume => "
								+ musicVolume);
						System.out.println("socketClient micVolume => "
								+ micVolume);
						System.out.println("socketClient isTrack => "
								+ isTrack);
						// This MUSIC_NUM is the base that addMusicVolume and reduceMusicVolume add
						// 5 to or take 5 from.
						GreatValue.MUSIC_NUM = Integer.toString(musicVolume);
						GreatValue.MIC_NUM = Integer.toString(micVolume);
						MainActivity.buttonStateHandler
								.sendMessage(new Message());

					} else if (flag == GreatValue.REQUEST_SERVER_IP) {

						String receiveMessage = new String(receive, 4,
								1000, "utf-8");
						// Splitting at the first NUL strips the zero padding, so result[0] is the
						// address text; it is only printed.
						String[] result = receiveMessage.split("\0");
						System.out.println("SOCKET_SERVICE_SERVER_IP => "+result[0]);

					}

				}
				// Reached when read returns -1 because the server has closed its side.
				socketClient.close();

			} catch (Exception e1) {

				// Any exception closes the socket and nulls the shared field, so isConnected
				// returns false until the next connect.
				if (socketClient != null) {
					try {
						socketClient.close();
						socketClient = null;
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}

			}

		}

	}


}
