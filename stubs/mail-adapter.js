// Stand-in for a mail service, which this machine does not have: parse-server's email adapter
// that appends each mail, as one JSON line, to the file named in its options.
const fs = require('fs');

module.exports = function mailAdapter(options) {
  const sendMail = ({ to, subject, text }) => {
    fs.appendFileSync(options.file, JSON.stringify({ to, subject, text }) + '\n');
    return Promise.resolve();
  };
  const sendLink = (subject) => ({ link, appName, user }) =>
    sendMail({ to: user.get('email'), subject: `${subject} for ${appName}`, text: link });
  return {
    sendMail,
    sendVerificationEmail: sendLink('Verify your email'),
    sendPasswordResetEmail: sendLink('Password reset'),
  };
};
