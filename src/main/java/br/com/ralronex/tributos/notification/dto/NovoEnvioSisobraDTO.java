/*
 * Serializable bean holding only an execution id, with Lombok supplying accessors, equality, and
 * empty and one-field constructors.
 */
package br.com.ralronex.tributos.notification.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
public class NovoEnvioSisobraDTO implements Serializable {
   private Long executionId;
}
