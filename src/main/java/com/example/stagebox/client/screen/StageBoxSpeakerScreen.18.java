package com.example.stagebox.client.screen;

import com.example.stagebox.block.entity.StageLedScreenBlockEntity;
import com.example.stagebox.client.sound.StageBoxOggAudioCache;
import com.example.stagebox.light.StageLightType;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.network.StageLightControlPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class StageBoxSpeakerScreen extends AbstractContainerScreen<StageBoxSpeakerMenu> {
	
	private int ledSpeedPercent = 45;
	private int ledBrightnessPercent = 100;
	private int ledTextScalePercent = 100;
	private int volumePercent = 100;
	// Текущая позиция локального прогресса.
	private int displayPlaybackTicks;
	// Общая длительность активного трека.
	private int durationTicks;

	private enum LedSliderKind {
		SPEED,
		BRIGHTNESS,
		TEXT_SCALE
	}

	private class LedScreenSlider extends AbstractSliderButton {
		private final LedSliderKind kind;

		LedScreenSlider(int x, int y, int width, int height, LedSliderKind kind) {
			super(x, y, width, height, Component.empty(), 0.0D);
			this.kind = kind;
			syncValue();
		}

		void syncValue() {
			this.value = switch (kind) {
				case SPEED -> ledSpeedPercent / 100.0D;
				case BRIGHTNESS -> ledBrightnessPercent / 100.0D;
				case TEXT_SCALE -> (ledTextScalePercent - 50) / 1950.0D;
			};
			this.updateMessage();
		}

		@Override
		protected void updateMessage() {
			switch (kind) {
				case SPEED -> this.setMessage(Component.translatable("gui.stagebox.led_speed", ledSpeedPercent));
				case BRIGHTNESS -> this.setMessage(Component.translatable("gui.stagebox.led_brightness", ledBrightnessPercent));
				case TEXT_SCALE -> this.setMessage(Component.translatable("gui.stagebox.led_text_scale", ledTextScalePercent));
			}
		}

		@Override
		protected void applyValue() {
			switch (kind) {
				case SPEED -> ledSpeedPercent = StageLedScreenBlockEntity.clampSpeed((int) Math.round(this.value * 100.0D));
				case BRIGHTNESS -> ledBrightnessPercent = StageLedScreenBlockEntity.clampBrightness((int) Math.round(this.value * 100.0D));
				case TEXT_SCALE -> ledTextScalePercent = StageLedScreenBlockEntity.clampTextScale(50 + (int) Math.round(Mth.clamp(this.value, 0.0D, 1.0D) * 1950.0D));
			}
			this.updateMessage();
		}

		@Override
		public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
			int accent = switch (kind) {
				case SPEED -> 0xFF32F6FF;
				case BRIGHTNESS -> 0xFF62FF9A;
				case TEXT_SCALE -> 0xFFFF4FA3;
			};
			renderStageBoxSlider(guiGraphics, this, this.value, accent);
		}
	}

	private class VolumeSlider extends AbstractSliderButton {
		VolumeSlider(int x, int y, int width, int height, int volumePercent) {
			super(x, y, width, height, Component.empty(), Mth.clamp(volumePercent, 0, 100) / 100.0D);
			this.updateMessage();
		}

		void setVolumePercent(int volumePercent) {
			this.value = Mth.clamp(volumePercent, 0, 100) / 100.0D;
			this.updateMessage();
		}

		@Override
		protected void updateMessage() {
			int percent = Mth.clamp((int) Math.round(this.value * 100.0D), 0, 100);
			this.setMessage(Component.translatable("gui.stagebox.volume", percent));
		}

		@Override
		protected void applyValue() {
			int percent = Mth.clamp((int) Math.round(this.value * 100.0D), 0, 100);
			sendVolumeUpdate(percent);
		}

		@Override
		public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
			renderStageBoxSlider(guiGraphics, this, this.value, 0xFF32F6FF);
		}
	}

	private class StageLightSpeedSlider extends AbstractSliderButton {
		private final StageLightType lightType;

		StageLightSpeedSlider(StageLightType lightType, int x, int y, int width, int height) {
			super(x, y, width, height, Component.empty(), 0.5D);
			this.lightType = lightType;
			this.updateMessage();
		}

		void setSpeedPercent(int speedPercent) {
			this.value = (Mth.clamp(speedPercent, 1, 300) - 1) / 299.0D;
			this.updateMessage();
		}

		private int speedPercent() {
			return 1 + (int) Math.round(this.value * 299.0D);
		}

		@Override
		protected void updateMessage() {
			this.setMessage(Component.translatable("gui.stagebox.light_speed", speedPercent()));
		}

		@Override
		protected void applyValue() {
			sendLightControl(lightType, StageLightControlPacket.Action.SPEED, speedPercent());
		}

		@Override
		public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
			renderStageBoxSlider(guiGraphics, this, this.value, lightType == StageLightType.DISCO_BALL ? 0xFFFF4FA3 : 0xFF32F6FF);
		}
	}

	private class StageLightBrightnessSlider extends AbstractSliderButton {
		private final StageLightType lightType;

		StageLightBrightnessSlider(StageLightType lightType, int x, int y, int width, int height) {
			super(x, y, width, height, Component.empty(), 1.0D);
			this.lightType = lightType;
			this.updateMessage();
		}

		void setBrightnessPercent(int brightnessPercent) {
			this.value = Mth.clamp(brightnessPercent, 0, 100) / 100.0D;
			this.updateMessage();
		}

		@Override
		protected void updateMessage() {
			int percent = Mth.clamp((int) Math.round(this.value * 100.0D), 0, 100);
			this.setMessage(Component.translatable("gui.stagebox.light_brightness", percent));
		}

		@Override
		protected void applyValue() {
			int percent = Mth.clamp((int) Math.round(this.value * 100.0D), 0, 100);
			sendLightControl(lightType, StageLightControlPacket.Action.BRIGHTNESS, percent);
		}

		@Override
		public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
			renderStageBoxSlider(guiGraphics, this, this.value, 0xFF62FF9A);
		}
	}

	private class StageLightBeamSizeSlider extends AbstractSliderButton {
		private final StageLightType lightType;

		StageLightBeamSizeSlider(StageLightType lightType, int x, int y, int width, int height) {
			super(x, y, width, height, Component.empty(), 0.65D);
			this.lightType = lightType;
			this.updateMessage();
		}

		void setBeamSizePercent(int beamSizePercent) {
			this.value = Mth.clamp(beamSizePercent, 0, 100) / 100.0D;
			this.updateMessage();
		}

		@Override
		protected void updateMessage() {
			int percent = Mth.clamp((int) Math.round(this.value * 100.0D), 0, 100);
			this.setMessage(Component.translatable("gui.stagebox.light_beam_size", percent));
		}

		@Override
		protected void applyValue() {
			int percent = Mth.clamp((int) Math.round(this.value * 100.0D), 0, 100);
			sendLightControl(lightType, StageLightControlPacket.Action.BEAM_SIZE, percent);
		}

		@Override
		public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
			renderStageBoxSlider(guiGraphics, this, this.value, 0xFFFFA64D);
		}
	}

	private class StageLightBeamRangeSlider extends AbstractSliderButton {
		private final StageLightType lightType;

		StageLightBeamRangeSlider(StageLightType lightType, int x, int y, int width, int height) {
			super(x, y, width, height, Component.empty(), beamRangeToSliderValue(128));
			this.lightType = lightType;
			this.updateMessage();
		}

		void setBeamRangeBlocks(int beamRangeBlocks) {
			this.value = beamRangeToSliderValue(beamRangeBlocks);
			this.updateMessage();
		}

		@Override
		protected void updateMessage() {
			this.setMessage(Component.translatable("gui.stagebox.light_beam_range", sliderValueToBeamRange(this.value)));
		}

		@Override
		protected void applyValue() {
			sendLightControl(lightType, StageLightControlPacket.Action.BEAM_RANGE, sliderValueToBeamRange(this.value));
		}

		@Override
		public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
			renderStageBoxSlider(guiGraphics, this, this.value, 0xFF6CCBFF);
		}
	}

	private class ProgressSlider extends AbstractSliderButton {
		private boolean seeking;

		ProgressSlider(int x, int y, int width, int height) {
			super(x, y, width, height, Component.empty(), 0.0D);
			this.updateMessage();
		}

		boolean isSeeking() {
			return this.seeking;
		}

		void setProgressTicks(int playbackTicks, int durationTicks) {
			if (durationTicks > 0) {
				this.value = Mth.clamp(playbackTicks / (double) durationTicks, 0.0D, 1.0D);
			} else {
				this.value = 0.0D;
			}

			this.updateMessage();
		}

		@Override
		public void onClick(double mouseX, double mouseY) {
			this.seeking = true;
			super.onClick(mouseX, mouseY);
		}

		@Override
		protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
			super.onDrag(mouseX, mouseY, dragX, dragY);
		}

		@Override
		public void onRelease(double mouseX, double mouseY) {
			if (this.seeking) {
				this.seeking = false;
				sendSeekUpdate(this.ticksFromValue());
			}
		}

		@Override
		protected void updateMessage() {
			this.setMessage(net.minecraft.network.chat.Component.literal(
					StageBoxOggAudioCache.formatTicks(this.ticksFromValue())
							+ " / "
							+ StageBoxOggAudioCache.formatTicks(durationTicks)
			));
		}

		@Override
		protected void applyValue() {
			displayPlaybackTicks = this.ticksFromValue();
			this.updateMessage();
		}

		private int ticksFromValue() {
			if (durationTicks <= 0) {
				return 0;
			}

			return Mth.clamp((int) Math.round(this.value * durationTicks), 0, Math.max(0, durationTicks - 1));
		}

		@Override
		public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
			renderStageBoxSlider(guiGraphics, this, this.value, 0xFFFF4FA3);
		}
	}

	private void renderStageBoxSlider(GuiGraphics guiGraphics, AbstractSliderButton slider, double value, int accentColor) {
		renderStageBoxSlider(guiGraphics, slider, value, accentColor, false);
	}

	private void renderStageBoxSlider(GuiGraphics guiGraphics, AbstractSliderButton slider, double value, int accentColor, boolean fitMessage) {
		int x = slider.getX();
		int y = slider.getY();
		int width = slider.getWidth();
		int height = slider.getHeight();
		this.drawPanel(guiGraphics, x, y, width, height, 0xEE111722, slider.active ? 0xFF314258 : 0xFF1A2230);

		int trackX = x + 6;
		int trackY = y + height - 6;
		int trackWidth = width - 12;
		guiGraphics.fill(trackX, trackY, trackX + trackWidth, trackY + 3, 0xFF253246);
		int filled = (int) Math.round(trackWidth * Mth.clamp(value, 0.0D, 1.0D));
		guiGraphics.fill(trackX, trackY, trackX + filled, trackY + 3, accentColor);
		int knobX = trackX + filled;
		guiGraphics.fill(knobX - 2, trackY - 2, knobX + 3, trackY + 5, 0xFFFFFFFF);

		int textColor = slider.active ? 0xFFFFFFFF : 0xFF677384;
		int messageWidth = this.font.width(slider.getMessage());
		// Shrink the label to fit the slider width when requested
		if (fitMessage && messageWidth > width - 4) {
			float scale = (float) (width - 4) / (float) messageWidth;
			guiGraphics.pose().pushPose();
			guiGraphics.pose().translate(x + width / 2.0F, y + 4.0F, 0.0F);
			guiGraphics.pose().scale(scale, scale, 1.0F);
			guiGraphics.drawCenteredString(this.font, slider.getMessage(), 0, 0, textColor);
			guiGraphics.pose().popPose();
		} else {
			guiGraphics.drawCenteredString(this.font, slider.getMessage(), x + width / 2, y + 4, textColor);
		}
	}

}
