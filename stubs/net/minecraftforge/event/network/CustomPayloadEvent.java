// Stand-in for the Minecraft/Forge API (not part of StageBox): network payload event; Context is handed to packet consumers.
package net.minecraftforge.event.network;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class CustomPayloadEvent extends Event {
    public static class Context {
        private final ServerPlayer sender;
        private final Consumer<Runnable> mainThread;

        /**
         * @param sender     the sending player when received on the server, null on the client
         * @param serverSide true when the packet is received by the server
         * @param mainThread queues work onto the receiving side's main thread
         */
        public Context(ServerPlayer sender, boolean serverSide, Consumer<Runnable> mainThread) {
            this.sender = sender;
            this.mainThread = mainThread;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        public CompletableFuture<Void> enqueueWork(Runnable work) {
            CompletableFuture<Void> future = new CompletableFuture<>();
            mainThread.accept(() -> {
                try {
                    work.run();
                    future.complete(null);
                } catch (RuntimeException | Error e) {
                    future.completeExceptionally(e);
                    throw e;
                }
            });
            return future;
        }

        public void setPacketHandled(boolean handled) {
        }
    }
}
