/*
 * JavaFX entry point: main calls launch, which calls start on the FX thread; start loads GUI.fxml
 * from the classpath and shows it in a window titled "Journal".
 */
package cz.brasalio.pj.journal;

import java.io.IOException;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class Main extends Application {

	@Override
	public void start(Stage stage) throws IOException {
		Parent root = FXMLLoader.load(getClass().getResource("/cz/brasalio/pj/journal/GUI.fxml"));
		Scene scene = new Scene(root);
		stage.setScene(scene);
		stage.setTitle("Journal");
		stage.show();
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String[] args) {
		launch(args);
	}

}
