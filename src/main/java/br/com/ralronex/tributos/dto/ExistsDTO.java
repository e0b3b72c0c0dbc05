/*
 * Lombok bean holding an existence flag and a message, built with the generated builder or
 * constructors.
 */
package br.com.ralronex.tributos.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ExistsDTO {
  private boolean exists;
  private String message;
}
